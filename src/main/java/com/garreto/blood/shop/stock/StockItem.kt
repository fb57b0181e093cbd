package com.garreto.blood.shop.stock

// One inventory row.
data class StockItem(
    val id: String,
    val name: String,
    val generic: String = "",
    val form: String = "",
    val unit: String = "",
    val qty: Double? = null,
    val cost: Double? = null,
    val price: Double? = null,
    val disc: StockDisc? = null,
    val salePrice: Double? = null,
    val lowAt: Double? = null,
    val expiry: String? = null,
    val inStock: Boolean = true,
    val low: Boolean = false,
    val expDays: Long? = null,
    val lastSaleAt: Long? = null,
    val updatedAt: Long = 0L,
    val code: String? = null,
    // pack hierarchy used to describe the quantity in words
    val perStrip: Int? = null,
    val perBox: Int? = null,
    val rev: Int = 0,
    val lots: List<StockLot> = emptyList(),
    val expiredQty: Double = 0.0
) {
    /**
     * Null expDays means not expired; day 0 still counts as unexpired.
     */
    val expired: Boolean get() { return (expDays ?: return false) < 0 }

    // True when any lot expires within 60 days.
    val expiringSoon: Boolean get() {
        // Already expired lots (negative expDays) count too, and lots without expDays are skipped;
        // if any lots exist, the item's expDays is never checked.
        if (lots.any { it.expDays != null && it.expDays <= 60 }) return true
        // The item's own expDays is used only when there is no lot detail.
        return lots.isEmpty() && (expDays ?: return false) <= 60
    }

    /**
     * Unlike expiringSoon, expired items (negative days) are excluded, and null gives false.
     */
    val nearExpiry: Boolean get() {
        return (expDays ?: return false) in 0..29 }

    val words: String get() = stockWords(qty, unit, perStrip, perBox)
}
