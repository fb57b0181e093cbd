package com.garreto.blood.account

// One row in the care timeline.
data class CareEvent(
    val role: String,
    val event: String,
    val otherName: String,
    val byMe: Boolean,
    val at: Long,
)
