/*
 * Immutable record of one visit: its ids, date, optional serial and flags.
 */
package com.garreto.blood.doctor.packages

data class PkgVisit(
    val appointmentId: String,
    val walkinId: String,
    val date: String,
    val serial: Int?,
    val used: Boolean,
    val live: Boolean,
)
