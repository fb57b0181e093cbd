package com.garreto.blood.doctor.appointment

import com.garreto.blood.doctor.Appointment

/** Patient views only · never the doctor's. Allowed from the slot start until four days after the appointment day. */
object DoctorAbsentRules {
    fun canSay(a: Appointment, now: Long = System.currentTimeMillis()): Boolean {
        if (a.online || a.role != "patient") return false
        if (a.status !in setOf("confirmed", "completed", "no_show")) return false
        val start = slotMs(a.date, a.start)
        // The window closes four days after the appointment day, not after the slot start.
        return now >= start && now <= a.date + 4 * DAY_MS
    }

    fun slotMs(day: Long, start: String): Long {
        // A start not in HH:MM form falls back to day plus 18 hours, without the offset.
        val (h, m) = Regex("^(\\d{2}):(\\d{2})$").find(start)
            ?.destructured ?: return day + 18 * 3_600_000L
        // "09:30" gives day + 34,200,000 − 21,600,000 = day + 12,600,000 ms.
        return day + (h.toLong() * 60 + m.toLong()) * 60_000 - DHAKA_OFFSET_MS
    }

    private const val DAY_MS = 86_400_000L
    private const val DHAKA_OFFSET_MS = 21_600_000L
}
