package com.garreto.blood.shop.sale

/** One line of a sale. */
data class SaleLineLite(
    val idx: Int,
    val name: String,
    val qty: Double,
    val mode: String = "stock", // stock | nostock
    val convertedAt: Long = 0,
    val unitPrice: Double? = null,
    val net: Double = 0.0,
    val pack: String = "",
    val per: Int = 1,
) {
    /** A no-stock line that has not been converted yet. */
    val pending: Boolean get() = mode == "nostock" && convertedAt <= 0
}
