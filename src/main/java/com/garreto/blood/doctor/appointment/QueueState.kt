/*
 * Immutable snapshot of queue flags, the current number and an optional next number.
 */
package com.garreto.blood.doctor.appointment

data class QueueState(
    val started: Boolean,
    val current: Int,
    val paused: Boolean,
    val finished: Boolean,
    val next: Int?,
)
