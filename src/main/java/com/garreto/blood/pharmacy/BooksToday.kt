package com.garreto.blood.pharmacy

/** Today's summary figures for the books. */
data class BooksToday(
    val sales: Int,
    val net: Double,
    val profit: Double,
    val low: Int,
    val expiring: Int,
    val priced: Boolean,
)
