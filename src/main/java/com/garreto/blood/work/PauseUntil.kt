package com.garreto.blood.work

import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr

/**
 * Picking a "pause until" moment: a day-offset and a wall-clock time in Dhaka. A chamber may only
 * pick **today**; every other role defaults to today but may step to **tomorrow**.
 */
object PauseUntil {
    private const val DAY = 86_400_000L
    private const val MIN = 60_000L

    /** One selected moment: which day-offset (0 = today, 1 = tomorrow) and wall-clock within it. */
    data class Pick(val day: Int, val hour: Int, val minute: Int)

    /** The day-offsets a role may pick. Chamber is today only — its break must end by midnight. */
    fun days(role: String): List<Int> = if (role == "chamber") listOf(0) else listOf(0, 1)

    /**
     * The picked wall-clock as an instant, given **now**. Take the Dhaka (UTC+6) date of now as a
     * whole-day epoch value, add the day-offset, and let [Rules.dhakaMillis] place the hour and minute.
     */
    fun at(p: Pick, now: Long): Long {
        /**
         * Dhaka is a fixed UTC+6 with no daylight saving, so one constant offset is enough.
         */
        val shift = 6 * 3_600_000L
        /**
         * floorDiv rounds toward negative infinity, so instants before the epoch still land on the
         * right Dhaka date. For example, 18:30 UTC is 00:30 in Dhaka, so it yields the next day's
         * whole-day value.
         */
        val today = Math.floorDiv(now + shift, DAY) * DAY
        val day = today + p.day * DAY
        return Rules.dhakaMillis(day, p.hour, p.minute)
    }

    /** Why this pick is unusable, or null when it is good. */
    fun error(role: String, pickedAt: Long, now: Long): String? {
        val chamber = role == "chamber"
        // A moment at or before now.
        if (pickedAt <= now) {
            return if (chamber) {
                tr("That time has already passed — pick a later time today",
                    "\u098f\u0987 \u09b8\u09ae\u09af\u09bc \u09aa\u09c7\u09b0\u09bf\u09af\u09bc\u09c7 \u0997\u09c7\u099b\u09c7 \u2014 \u0986\u099c\u0995\u09c7\u09b0 \u09aa\u09b0\u09c7\u09b0 \u0995\u09cb\u09a8\u09cb \u09b8\u09ae\u09af\u09bc \u09a6\u09bf\u09a8")
            } else {
                tr("That time has already passed — pick a later time",
                    "\u098f\u0987 \u09b8\u09ae\u09af\u09bc \u09aa\u09c7\u09b0\u09bf\u09af\u09bc\u09c7 \u0997\u09c7\u099b\u09c7 \u2014 \u098f\u09b0 \u09aa\u09b0\u09c7\u09b0 \u0995\u09cb\u09a8\u09cb \u09b8\u09ae\u09af\u09bc \u09a6\u09bf\u09a8")
            }
        }
        // A chamber break must end by the end of today.
        if (chamber && pickedAt > WorkStatusApi.endOfDay(now)) {
            return tr("A chamber break must end today, by midnight",
                "\u099a\u09c7\u09ae\u09cd\u09ac\u09be\u09b0\u09c7\u09b0 \u09ac\u09bf\u09b0\u09a4\u09bf \u0986\u099c \u09b0\u09be\u09a4 \u09e7\u09e8\u099f\u09be\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7\u0987 \u09b6\u09c7\u09b7 \u09b9\u09a4\u09c7 \u09b9\u09ac\u09c7")
        }
        // Every other role may pause at most 24 hours ahead.
        if (!chamber && pickedAt > now + 24 * 60 * MIN) {
            return tr("Pick a time within the next 24 hours",
                "\u0986\u0997\u09be\u09ae\u09c0 \u09e8\u09ea \u0998\u09a3\u09cd\u099f\u09be\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u09b8\u09ae\u09af\u09bc \u09a6\u09bf\u09a8")
        }
        return null
    }

    /**
     * Converts the pick with the same now it is checked against, so both use one clock reading.
     */
    fun error(role: String, p: Pick, now: Long): String? = error(role, at(p, now), now)

    /** The hint describing how far ahead a role may pause. */
    fun limit(role: String): String =
        if (role == "chamber") {
            tr("Up to midnight today",
                "\u0986\u099c \u09b0\u09be\u09a4 \u09e7\u09e8\u099f\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc")
        } else {
            tr("Up to 24 hours from now",
                "\u098f\u0996\u09a8 \u09a5\u09c7\u0995\u09c7 \u09e8\u09ea \u0998\u09a3\u09cd\u099f\u09be\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09af\u09be\u09af\u09bc")
        }

    /** The line previewing when the pick reopens. */
    fun preview(role: String, p: Pick, now: Long): String {
        val t = Rules.formatTime(p.hour, p.minute)
        // With a single permitted day there is no day to name.
        if (days(role).size < 2) return WorkText.reopensAt(at(p, now))
        val day = if (p.day == 0) WorkText.today() else WorkText.tomorrow()
        return tr("Opens again ${day.lowercase()} at $t", "$day $t \u0986\u09ac\u09be\u09b0 \u0996\u09c1\u09b2\u09ac\u09c7")
    }

    /**
     * The pick the sheet opens on: about an hour from now, rounded up to the next five minutes.
     */
    fun suggest(role: String, now: Long): Pick {
        val quarter = 5 * MIN
        // Truncate to the minute, add 65 minutes less 1 ms, and floor to five minutes. This gives
        // the first five-minute mark at least 60 minutes ahead: 10:03:40 gives 11:05, and 10:05:00
        // gives 11:05.
        var later = Math.floorDiv(Math.floorDiv(now, MIN) * MIN + 65 * MIN - 1, quarter) * quarter
        val endOfDay = WorkStatusApi.endOfDay(now)
        val chamber = role == "chamber"
        // A chamber default has to stay within today.
        if (chamber && later >= endOfDay) later = endOfDay - quarter
        val clock = Rules.dhakaHourMinute(later)
        // Only a non-chamber suggestion can reach end of day, and then it becomes tomorrow.
        return Pick(if (later >= endOfDay) 1 else 0, clock.first.toInt(), clock.second.toInt())
    }

}
