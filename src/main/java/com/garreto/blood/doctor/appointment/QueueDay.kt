package com.garreto.blood.doctor.appointment

/** The assembled day: the columns in order plus the walk-in places. */
data class QueueDay(
    val chambers: List<QueueChamber>,
    val places: List<WalkinPlace>,
)
