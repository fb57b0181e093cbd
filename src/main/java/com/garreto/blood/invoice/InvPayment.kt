package com.garreto.blood.invoice

/** A payment recorded against an invoice. */
data class InvPayment(val at: Long, val amount: Double, val method: String, val ref: String = "")
