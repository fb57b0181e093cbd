package com.garreto.blood.rx

import com.garreto.blood.doctor.appointment.OnlinePay

/** A booked appointment. */
data class RxAppt(
    val id: String,
    val name: String,
    val date: Long,
    val serial: Int?,
    val chamber: String,
    val online: Boolean = false,
    val pay: OnlinePay = OnlinePay(),
    val start: String = "",
    val status: String = "confirmed",
    val fill: RxFill = RxFill(),
)
