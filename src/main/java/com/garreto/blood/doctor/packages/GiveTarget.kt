package com.garreto.blood.doctor.packages

/** Whom we're giving to, and when. */
data class GiveTarget(
    val appointmentId: String?,
    val walkinId: String?,
    val name: String,
    val date: Long,
    val serial: Int?,
    val chamber: String,
    val account: Boolean,
    val from: String
)
