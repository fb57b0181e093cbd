package com.garreto.blood.shop.offline

/** One [date] with its [chambers] and [appts]. */
data class OffChamberDay(val date: String, val chambers: List<OffChamber>, val appts: List<OffAppt>)
