package com.garreto.blood.rx

/** A patient known by appointment id, with its prescription count, last time and fill data. */
data class RxAppPatient(
    val appointmentId: String,
    val name: String,
    val count: Int,
    val last: Long,
    val fill: RxFill = RxFill(),
)
