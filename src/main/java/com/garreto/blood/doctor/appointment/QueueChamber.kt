package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.isBangla

/** One chamber column of the queue: its key, names, pacing, queue state and rows. */
data class QueueChamber(
    val chamberKey: String,
    val name: String,
    val nameBn: String,
    val avgMin: Int,
    val queue: QueueState,
    val rows: List<QueueRow>,
    /** The sitting this column shows. */
    val date: Long = 0L,
    val waiting: Int? = null,
    /** Fees as authored; null when not set. */
    val feeNew: Double? = null,
    val feeAgain: Double? = null,
    /** The clinic's "again" window in days; null when not set. */
    val againDays: Int? = null,
) {
    /** The Bangla name when Bangla is on and one is set, else the plain name. */
    val label: String get() = if (isBangla() && nameBn.isNotBlank()) nameBn else name
}
