package com.garreto.blood.ambulance

/** A car's paper and the number of days left until it is due. */
data class PaperDue(val carLabel: String, val doc: String, val days: Int)
