package com.garreto.blood.work.settings

/**
 * One planned break or one extra-hours period.
 * [now] marks the period that is running right now.
 */
data class DayRange(
    val id: String,
    val fromDay: Long,
    val toDay: Long,
    val note: String,
    val now: Boolean,
    /** Open around the clock. */
    val open24: Boolean = false,
    val openAt: String = "",
    val closeAt: String = ""
)
