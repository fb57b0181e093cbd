package com.garreto.blood.doctor

import com.garreto.blood.core.Rules
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** Relative day / clock labels built from epoch timestamps and "hh:mm" strings. */
object HomeWhen {
    private const val DAY = 86_400_000L

    /** Start-of-day epoch (Dhaka wall clock → UTC tz) for "today", or for [at]. */
    fun today(at: Long = System.currentTimeMillis()): Long {
        // Dhaka is UTC+6. The result is the UTC midnight of the Dhaka calendar date, not Dhaka's
        // own midnight. For example, 20:00 UTC is already 02:00 the next day in Dhaka, so it
        // rounds up to the next UTC midnight.
        val d = 6 * 3_600_000L
        // floorDiv rounds down for instants before the epoch too.
        return Math.floorDiv(at + d, DAY) * DAY
    }

    /** 0 = Sunday … 6 = Saturday (the epoch day was a Thursday). */
    fun weekday(day: Long): Int = (Math.floorMod(Math.floorDiv(day, DAY) + 4, 7L)).toInt()

    fun date(at: Long) = run {
        // UTC is needed because day values are already shifted to the Dhaka date. A local zone
        // would move them onto the wrong date.
        val c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")); c.timeInMillis = at
        val day = c.get(java.util.Calendar.DATE); val m = c.get(java.util.Calendar.MONTH)
        if (isBangla()) "${num(day)} ${Rules.BN_MONTHS[m]}" else "$day ${Rules.EN_MONTHS[m]}"
    }

    private fun head(on: Long, now: Long, weekdayName: (Int) -> String): String {
        val today = today(now)
        // This matches only exact day values from today() or dayOf(). Any other instant falls
        // through to the weekday-and-date form.
        return when (on) {
            today -> tr("Today", "আজ")
            today + DAY -> tr("Tomorrow", "কাল")
            else -> weekdayName(weekday(on)) + " " + date(on)
        }
    }

    /** Relative label with the longer weekday names, e.g. "Today · 3 PM". */
    fun detail(on: Long, hhmm: String, now: Long = System.currentTimeMillis()) =
        head(on, now, this::long) + " · " + time(hhmm)

    /** List form with short weekday names, e.g. "Mon 5 May · 10 AM". */
    fun list(on: Long, hhmm: String, now: Long = System.currentTimeMillis()) =
        head(on, now, this::short) + " · " + time(hhmm)

    /** Like [list] but separated by a plain space. */
    fun plain(on: Long, hhmm: String, now: Long = System.currentTimeMillis()) =
        head(on, now, this::short) + " " + time(hhmm)

    /** Start-of-day epoch of the given instant. */
    fun dayOf(epochMillis: Long): Long = today(epochMillis)

    /**
     * Any value outside 0..5 gives Saturday.
     */
    fun full(dayOfWeek: Int) = when (dayOfWeek) {
        0 -> tr("Sunday", "রবিবার"); 1 -> tr("Monday", "সোমবার"); 2 -> tr("Tuesday", "মঙ্গলবার")
        3 -> tr("Wednesday", "বুধবার"); 4 -> tr("Thursday", "বৃহস্পতিবার"); 5 -> tr("Friday", "শুক্রবার")
        else -> tr("Saturday", "শনিবার")
    }

    /** Epoch ms -> clock label in Dhaka time. */
    fun timeAt(ms: Long): String {
        val (h, m) = Rules.dhakaHourMinute(ms)
        return time(h, m).orEmpty()
    }

    /** Short weekday names, with the Bangla Thursday spelled out. */
    fun long(d: Int) = if (d == 4) tr("Thu", "বৃহস্পতি") else short(d)

    fun short(d: Int) = when (d) {
        0 -> tr("Sun", "রবি"); 1 -> tr("Mon", "সোম"); 2 -> tr("Tue", "মঙ্গল")
        3 -> tr("Wed", "বুধ"); 4 -> tr("Thu", "বৃহঃ"); 5 -> tr("Fri", "শুক্র")
        else -> tr("Sat", "শনি")
    }

    /**
     * Minutes default to 0 when missing or not numeric, so "9" gives (9, 0). The hour is not
     * range-checked.
     */
    fun hm(hhmm: String): Pair<Int, Int>? {
        val p = hhmm.split(":")
        val h = p.getOrNull(0)?.toIntOrNull() ?: return null
        return h to (p.getOrNull(1)?.toIntOrNull() ?: 0)
    }

    /** Formats hh:mm via Rules.formatTime, falling back to the raw text. */
    fun select(hhmm: String): String {
        // Returns the raw text when it cannot be parsed or formatTime returns null.
        val (h, m) = hm(hhmm) ?: return hhmm
        return Rules.formatTime(h, m) ?: return hhmm
    }

    fun time(hhmm: String): String {
        val hm = hm(hhmm) ?: return hhmm
        return time(hm.first, hm.second) ?: return hhmm
    }

    fun monthYear(epochMillis: Long): String {
        // UTC is used for the same reason as in date().
        val c = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC")); c.timeInMillis = epochMillis
        val m = c.get(java.util.Calendar.MONTH); val y = c.get(java.util.Calendar.YEAR)
        return if (isBangla()) "${Rules.BN_MONTHS[m]} ${num(y)}" else "${Rules.EN_MONTHS_FULL[m]} $y"
    }

    /** "yyyy-MM" → month name and year; unparsable input is returned unchanged. */
    fun month(ym: String): String {
        val p = ym.split("-")
        val y = p.getOrNull(0)?.toIntOrNull() ?: return ym
        // The string month is 1-based, so "yyyy-13" and "yyyy-0" come back unchanged.
        val m = (p.getOrNull(1)?.toIntOrNull() ?: return ym) - 1
        if (m !in 0..11) return ym
        return if (isBangla()) "${Rules.BN_MONTHS[m]} ${num(y)}"
        else "${Rules.EN_MONTHS_FULL[m]} $y"
    }

    /** 24h → "10 AM" / "সকাল ১০টা" style on the hour, Rules.formatTime otherwise */
    fun time(h: Int, m: Int): String? {
        if (m != 0) return Rules.formatTime(h, m)
        // Maps 0 and 12 to 12, and 13 to 1.
        val h12 = (h % 12).let { if (it == 0) 12 else it }
        return if (isBangla()) {
            "${part(h)} ${num(h12)}টা"
        } else "$h12 ${if (h < 12) "AM" else "PM"}"
    }

    /** coarse Bangla part of day for an hour */
    private fun part(h: Int) = when (h) {
        in 5..11 -> "সকাল"; in 12..14 -> "দুপুর"; in 15..17 -> "বিকাল"
        in 18..19 -> "সন্ধ্যা"; else -> "রাত"
    }
}
