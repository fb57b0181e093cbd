package com.garreto.blood.health

import com.garreto.blood.core.Rules
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import java.util.Calendar
import java.util.TimeZone

/**
 * Day values here are the instant shifted by six hours and cut to a multiple of DAY. They are read
 * back with a UTC calendar.
 */
object WeightDates {
    // Source of the current time; replaceable.
    @Volatile
    var clock: () -> Long = { System.currentTimeMillis() }

    // Days start at midnight UTC+6.
    private const val ZONE_OFFSET = 21_600_000L
    private const val DAY = 86_400_000L

    // Start of the UTC+6 calendar day containing the instant.
    fun dayOfInstant(l: Long): Long {
        val x = l + ZONE_OFFSET
        // floorMod keeps instants before the epoch on the right day. For example, 64,800,000 plus
        // the offset is 86,400,000, which is already a day start.
        return x - Math.floorMod(x, DAY)
    }

    private fun parts(epoch: Long): Triple<Int, Int, Int> {
        // UTC is used because the input already carries the UTC+6 shift.
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.timeInMillis = epoch
        return Triple(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR))
    }

    fun today(): Long = dayOfInstant(clock())

    // Bangla possessive suffix for a name; other languages get the name unchanged.
    fun genitive(s: String): String {
        if (!isBangla() || s.isEmpty()) return s
        val last = s.last()
        val asciiDigit = last in '0'..'9'
        val banglaDigit = last.code in 0x09E6..0x09EF
        return when {
            (asciiDigit || banglaDigit) -> "${s}-\u098f\u09b0"
            last in "\u09be\u09bf\u09c0\u09c1\u09c2\u09c7\u09cb" -> "${s}\u09b0"
            last == '\u0987' -> "${s}\u09af\u09bc\u09c7\u09b0"
            else -> "${s}\u09c7\u09b0"
        }
    }

    // Day and abbreviated month, e.g. "12 Jun".
    fun short(epoch: Long): String {
        val (day, month, _) = parts(epoch)
        // Calendar.MONTH is zero-based, which matches the twelve-entry month lists.
        return if (isBangla()) "${num(day)} ${BN_SHORT[month]}" else "$day ${Rules.EN_MONTHS[month]}"
    }

    // Day and full month; the year is added only when it is not the current one.
    fun dayMonth(epoch: Long): String {
        val (day, month, year) = parts(epoch)
        val thisYear = parts(today()).third
        val yr = if (year == thisYear) "" else if (isBangla()) " ${num(year)}" else " $year"
        val m = if (isBangla()) Rules.BN_MONTHS[month] else Rules.EN_MONTHS_FULL[month]
        val d = if (isBangla()) num(day) else day.toString()
        return "$d $m$yr"
    }

    // Abbreviated Bangla month names.
    private val BN_SHORT = listOf(
        "জানু", "ফেব্রু", "মার্চ", "এপ্রিল", "মে", "জুন",
        "জুলাই", "আগস্ট", "সেপ্টে", "অক্টো", "নভে", "ডিসে"
    )
}
