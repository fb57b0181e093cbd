package com.garreto.blood.pay

/** A stored payout wallet number. */
data class PayMethod(
    val method: String,
    val number: String,
    val type: String = "personal",
    val active: Boolean = true,
    /** epoch-ms until which the method is pending; null when not pending. */
    val pendingUntil: Long? = null,
)
