package com.garreto.blood.invoice

/** A return posted against an invoice. */
data class InvReturn(
    val at: Long,
    val lines: List<InvReturnLine>,
    val amount: Double,
    val note: String = "",
    val byName: String = "",
    val credit: Double = 0.0
)
