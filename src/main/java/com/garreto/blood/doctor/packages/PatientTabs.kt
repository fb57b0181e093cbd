package com.garreto.blood.doctor.packages

import com.garreto.blood.doctor.Appointment

/**
 * Tab keys for the patient's appointments list.
 */
internal object PatientTabs {
    /**
     * Only pending or confirmed appointments count as upcoming; any other status never does,
     * whatever its date.
     */
    const val UPCOMING = "upcoming"
    const val PAST = "past"
    const val PACKAGES = "packages"

    /** A pending or confirmed appointment dated on or after [nowMs]. */
    fun upcoming(a: Appointment, nowMs: Long = PkgLogic.todayMs()): Boolean =
        when (a.status) {
            "pending", "confirmed" -> a.date >= nowMs
            else -> false
        }
}
