package com.garreto.blood.doctor

import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr

import java.util.Locale

/**
 * Weekday labels and time formatting. Days are indexed 0 = Sunday … 6 = Saturday.
 */
object Weekdays {
    /** Index -> short BN/EN label. */
    fun short(dow: Int): String = when (dow) {
        // Any index outside 0–5, including negative ones or 7, gives Saturday.
        0 -> tr("Sun", "রবি")
        1 -> tr("Mon", "সোম")
        2 -> tr("Tue", "মঙ্গল")
        3 -> tr("Wed", "বুধ")
        4 -> tr("Thu", "বৃহস্পতি")
        5 -> tr("Fri", "শুক্র")
        else -> tr("Sat", "শনি")
    }

    /** Index -> full BN/EN label. */
    fun long(dow: Int): String = when (dow) {
        // Any index outside 0–5 gives Saturday here too.
        0 -> tr("Sunday", "রবিবার")
        1 -> tr("Monday", "সোমবার")
        2 -> tr("Tuesday", "মঙ্গলবার")
        3 -> tr("Wednesday", "বুধবার")
        4 -> tr("Thursday", "বৃহস্পতিবার")
        5 -> tr("Friday", "শুক্রবার")
        else -> tr("Saturday", "শনিবার")
    }

    /** Formats "HH:MM"; returns the input unchanged when the hour can't be read. */
    fun time(hhmm: String): String {
        val parts = hhmm.split(":")
        val h = parts.getOrNull(0)?.toIntOrNull() ?: return hhmm
        // A missing or unreadable minute counts as 0, so "9" formats as 9:00.
        val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
        return Rules.formatTime(h, m)
    }

    /** Saturday-to-Friday order of day indexes. */
    val ORDER = listOf(6, 0, 1, 2, 3, 4, 5)

    /**
     * Locale.US keeps ASCII digits whatever the device locale, e.g. (9, 5) -> "09:05", which
     * time() can read back.
     */
    fun hhmm(h: Int, m: Int): String = String.format(Locale.US, "%02d:%02d", h, m)
}
