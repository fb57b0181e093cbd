package com.garreto.blood.rx

import java.util.Calendar
import java.util.TimeZone

/**
 * Parses the prescription dose sequence ("1+0+1", "1/2+0+1/2") into dose *slots* — indices into
 * the four daily times ([DEFAULT_TIMES]) collapsed onto whichever slots are used — and computes
 * the reminder clock times for them.
 */
object MedDose {

    /** Default slot times, "HH:mm". */
    val DEFAULT_TIMES = listOf("08:00", "14:00", "18:00", "21:00")

    // Plus and dash-like separators (ASCII, hyphens/dashes, minus sign, fullwidth plus/minus).
    private val SEPARATOR = Regex("[+\\-\u2010-\u2015\u2212\uff0b\uff0d]")
    private val SPACES = Regex("[\\s\u00a0]+")
    private val NUMBER = Regex("""^(\d+(\.\d+)?|\.\d+)$""")
    private val FRACTION = Regex("""^(\d+)/(\d+)$""")
    private val VULGAR = mapOf('\u00BD' to 0.5, '\u00BC' to 0.25, '\u00BE' to 0.75)

    // Bengali digits → ASCII, so a Bengali-typed dose ("১+০+১") parses like "1+0+1".
    private fun ascii(s: String): String = buildString {
        for (c in s) append(if (c.code in 0x09E6..0x09EF) ('0'.code + (c.code - 0x09E6)).toChar() else c)
    }

    /** "1/2", "1.5", ".5", "\u00BD" → amount. `null` for anything else (a range like "2-3"). */
    internal fun amount(raw: String): Double? {
        val a = raw.trim()
        if (a.isEmpty()) return null
        // A whole number may come before the symbol: "1½" gives 1.5.
        VULGAR[a.last()]?.let { v ->
            val rest = a.dropLast(1)
            return when {
                rest.isEmpty() -> v
                NUMBER.matches(rest) -> v + rest.toDouble()
                else -> null
            }
        }
        FRACTION.matchEntire(a)?.let { m ->
            val den = m.groupValues[2].toDouble()
            // A zero denominator gives null, so no division by zero.
            return if (den <= 0.0) null else m.groupValues[1].toDouble() / den
        }
        if (NUMBER.matches(a)) return a.toDouble()
        return null
    }

    /** Epoch ms of `day`'s `hhmm` ("HH:mm"). */
    fun atTime(day: Long, hhmm: String): Long {
        val parts = hhmm.split(":")
        val cal = Calendar.getInstance()
        cal.timeInMillis = day
        // A missing or non-numeric field falls back to 0, and seconds are kept from `day`.
        cal.set(Calendar.HOUR_OF_DAY, parts.getOrNull(0)?.toIntOrNull() ?: 0)
        cal.set(Calendar.MINUTE, parts.getOrNull(1)?.toIntOrNull() ?: 0)
        return cal.timeInMillis
    }

    /** Epoch ms → start of that day (local midnight). */
    fun dayStart(ms: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = ms
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    fun slotsOf(dose: String): List<Int> {
        val parts = ascii(dose).replace(SPACES, "").split(SEPARATOR)
        // A return inside the map lambda exits slotsOf itself, so one unreadable part (including
        // an empty dose, which splits to [""]) rejects the whole sequence.
        val values = parts.map { amount(it) ?: return emptyList() }   // any unparseable part → reject
        // Fewer parts are spread over the four times: three parts use 08:00, 14:00 and 21:00, and
        // two parts use 08:00 and 21:00.
        val all = when (values.size) {
            4 -> listOf(0, 1, 2, 3)
            3 -> listOf(0, 1, 3)
            2 -> listOf(0, 3)
            else -> return emptyList()
        }
        // Zero amounts get no slot, so "1+0+1" gives [0, 3] and "1/2+0+1/2" gives the same.
        return values.indices.filter { values[it] > 0.0 }.map { all[it] }
    }

    /** The dose-clock times for `days` days starting at `from`'s day, at or after `from`. */
    fun doseTimes(from: Long, days: Int, slots: List<Int>, times: List<String>): List<Long> {
        if (days <= 0 || slots.isEmpty()) return emptyList()
        val out = ArrayList<Long>(days * slots.size)
        val cal = Calendar.getInstance()
        cal.timeInMillis = dayStart(from)
        var day = 0
        // Slots earlier than `from` on the first day are skipped, so filling days × slots may need
        // one extra day; the day cap also ends the loop if that never happens.
        while (out.size < days * slots.size && day <= days + 1) {
            val at = cal.timeInMillis
            slots.map { times.getOrNull(it) ?: DEFAULT_TIMES.getOrNull(it) ?: "08:00" }
                .map { atTime(at, it) }
                .sorted()
                .forEach { t -> if (t >= from && out.size < days * slots.size) out.add(t) }
            // Moving by calendar day keeps local midnight across daylight-saving changes, where
            // adding 24 h would drift.
            cal.add(Calendar.DAY_OF_YEAR, 1)
            day++
        }
        return out
    }

    // A day is stored as UTC midnight of the local calendar date.

    /** Local calendar day of `ms` → the value to store: UTC midnight of that date. */
    fun localDayAsUtc(ms: Long): Long {
        val local = Calendar.getInstance().apply { timeInMillis = ms }
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            // clear() zeroes the time fields, so the result is exactly 00:00 UTC.
            clear(); set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH))
        }.timeInMillis
    }

    /** A stored day (UTC midnight) → that date's LOCAL start-of-day ms. */
    fun utcDayToLocalStart(day: Long): Long {
        val d = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = day }
        return Calendar.getInstance().apply {
            clear(); set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
        }.timeInMillis
    }
}
