package com.garreto.blood.pay

// a payment claim
data class PayClaim(
    val method: String,
    val trxId: String,
    val senderLast4: String,
    val at: Long,
    val by: String = "",
    val byName: String = "",
)
