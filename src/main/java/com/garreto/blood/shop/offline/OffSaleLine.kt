package com.garreto.blood.shop.offline

/**
 * บรรทัดขาย
 *   • stock   → itemId ไม่ว่าง + mode "stock"
 *   • nostock → itemId = null + mode "nostock"
 * ค่าเริ่มต้นของ mode มาจากว่ามี itemId หรือไม่
 */
data class OffSaleLine(
    val itemId: String?, // null (nostock)
    val name: String,
    val qty: Double,
    val price: Double,
    val disc: Double = 0.0, // ส่วนลดต่อแถว
    val unit: String = "",
    val mode: String = if (itemId.isNullOrBlank()) MODE_NOSTOCK else MODE_STOCK,
    val pack: String = "",
    val listPrice: Double? = null,
    /** ยอมให้ขายสต๊อกที่หมดอายุ */
    val expiredOk: Boolean = false,
) {
    /**
     * True only when mode is "stock" and itemId is non-blank, so an explicitly passed "stock" mode
     * with a blank itemId still counts as nostock.
     */
    val fromStock: Boolean get() = mode == MODE_STOCK && !itemId.isNullOrBlank()
    companion object { const val MODE_STOCK = "stock"; const val MODE_NOSTOCK = "nostock" }
}
