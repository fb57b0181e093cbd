package com.garreto.blood.listings

import com.garreto.blood.core.Rules
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Calendar-day math. Whole days are computed in the Dhaka calendar (UTC+6),
 * independent of the device timezone. Timestamps themselves stay Unix UTC.
 */
object RateDays {
    const val DAY_MS = 86_400_000L

    /** A timestamp rendered as its UTC calendar parts, for day arithmetic only. */
    private fun utc(ts: Long): Calendar =
        Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = ts }

    /**
     * The start (UTC millis) of the Dhaka calendar day containing [ts],
     * floor-divided so pre-1970 timestamps round down as well
     * (Java integer division truncates toward zero; this does not).
     */
    fun dhakaDay(ts: Long): Long {
        val sixHours = 6 * 3_600_000L
        // Shifting by six hours before flooring moves 20:00 UTC to 26:00, so it lands on the next
        // day, the same as Dhaka's calendar.
        return Math.floorDiv(ts + sixHours, DAY_MS) * DAY_MS
    }

    fun ymd(ts: Long): String {
        // Reads UTC parts; Locale.US keeps ASCII digits whatever the device locale.
        val c = utc(ts)
        return String.format(Locale.US, "%04d-%02d-%02d",
            c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
    }

    /**
     * Locale-aware "D Mon" (Bangla digits and month names when the UI is Bangla,
     * else Gregorian). Appends the year only when [ts] is in a different year
     * than the Dhaka day of [now].
     */
    fun dayMonth(ts: Long, now: Long = System.currentTimeMillis()): String {
        val c = utc(ts)
        val y = c.get(Calendar.YEAR)
        // The current year comes from now's Dhaka day, while ts is read in UTC as given.
        val nowYear = utc(dhakaDay(now)).get(Calendar.YEAR)
        val d = c.get(Calendar.DAY_OF_MONTH)
        // Zero-based month, used directly as the index into both month-name arrays.
        val mi = c.get(Calendar.MONTH)
        val base = if (isBangla()) "${num(d)} ${Rules.BN_MONTHS[mi]}" else "$d ${Rules.EN_MONTHS[mi]}"
        return if (y == nowYear) base else "$base ${num(y)}"
    }
}
