package com.garreto.blood.work

import com.garreto.blood.lab.LabHome

/** A lab visit slot is a window of the lab's day that closes at a fixed hour. */
object LabSlot {

    /**
     * Closing hour of each slot, counted in hours from h.date.
     */
    private val END = mapOf("early" to 9, "morning" to 12, "afternoon" to 18)

    /** Offset subtracted from the slot's closing time (6 h). */
    private const val GRACE_AM = 21_600_000L

    /** Has the slot lapsed? A published "expired" status is authoritative; a still "requested"
     *  slot with a date lapses once its closing hour (end of day for unknown slots), shifted by
     *  [GRACE_AM], has passed. */
    fun expired(h: LabHome, now: Long = System.currentTimeMillis()): Boolean = when {
        h.status == "expired" -> true
        // Undated or non-requested slots never lapse here; e.g. morning lapses after date + 12 h −
        // 6 h.
        h.status != "requested" || h.date <= 0L -> false
        else -> now > (END[h.slot] ?: 24) * 3_600_000L + h.date - GRACE_AM
    }
}
