package com.garreto.blood.labstock

/**
 * Quyền ở mục kho. Null = được hết.
 *  • [purchase] = nhập kho.
 *  • [count]    = kiểm kê.
 *  • [accounts] = kê khai tài chính.
 */
data class LabStockCan(val purchase: Boolean, val count: Boolean, val accounts: Boolean) {
    /** Đụng tới kho-hàng (không cấm cả nhập lẫn kiểm). */
    val goods get() = purchase || count
    companion object {
        /** Được cấp đủ — không bị cấm đường-nào. */
        val ALL = LabStockCan(true, true, true)
        /**
         * A null set grants all three, the same as ALL. An empty set grants none. Names must match
         * exactly, and other entries are ignored.
         */
        fun of(set: Set<String>?) = LabStockCan(
            set == null || "purchase" in set, set == null || "count" in set,
            set == null || "accounts" in set,
        )
    }
}
