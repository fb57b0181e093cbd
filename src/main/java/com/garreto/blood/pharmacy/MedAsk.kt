package com.garreto.blood.pharmacy

/** A requested count, and whether to look wide. */
data class MedAsk(val n: Int, val wide: Boolean)
