package com.garreto.blood.work.settings

/**
 * The day ranges together with [today] and the [max] limit.
 */
data class DayRanges(val today: Long, val max: Int, val items: List<DayRange>)
