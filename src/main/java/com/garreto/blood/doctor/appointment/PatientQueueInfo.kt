package com.garreto.blood.doctor.appointment

/** Patient's own live queue status. */
data class PatientQueueInfo(
    val live: Boolean,
    val serial: Int = 0,
    val started: Boolean = false,
    val paused: Boolean = false,
    val current: Int = 0,
    val state: String = "",
    val ahead: Int = 0,
    val later: Boolean = false,
    val avgMin: Int = 10,
    val eta: Long? = null,
    val etaLow: Long? = null,
    val etaHigh: Long? = null,
    val arriveBy: Long? = null,
    val late: LateInfo? = null,
    val canLate: Boolean = false
)
