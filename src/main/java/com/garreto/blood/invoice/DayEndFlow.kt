/*
 * Holds per-channel amounts that default to zero; both getters recompute their sums through
 * InvoiceText.r2 on each read.
 */
package com.garreto.blood.invoice

data class DayEndFlow(
    val cash: Double = 0.0,
    val bkash: Double = 0.0,
    val nagad: Double = 0.0,
    val card: Double = 0.0,
    val other: Double = 0.0,
) {
    val mfs: Double
        get() = InvoiceText.r2(bkash + nagad)
    val total: Double
        get() = InvoiceText.r2(cash + bkash + nagad + card + other)
}
