package com.garreto.blood.blood

/** One blood bank's answer to a request. */
data class BankOffer(
    val bankId: String,
    val name: String,
    val kind: String,
    val answered: String,
    val answeredAt: Long,
    val phone: String,
    val district: String,
    val upazilaId: Int?,
    val address: String,
    val open24: Boolean, val openAt: String, val closeAt: String, val openNow: Boolean,
    val verified: Boolean,
)
