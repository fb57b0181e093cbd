package com.garreto.blood.doctor.appointment

// A chamber's weekdays and closed dates for booking.
data class ChamberDays(
    val key: String, val name: String, val online: Boolean,
    val weekdays: List<Int>, val closedDates: List<Long>)
