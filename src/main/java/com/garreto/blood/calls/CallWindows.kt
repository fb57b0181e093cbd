package com.garreto.blood.calls

/**
 * Time windows in which a confirmed appointment can be called or joined.
 *
 * Slot times are read as six hours ahead of the epoch clock [dayMillis] is on, so they
 * are shifted back six hours before being compared with the current time.
 */
object CallWindows {

    private const val MIN = 60_000L
    private const val HOUR = 60 * MIN
    private const val DAY = 24 * HOUR

    /**
     * Whether the appointment on [dayMillis] at [start] can be called: from 30 minutes
     * before the slot until 3 hours after it, and only when confirmed.
     */
    fun canCall(status: String, dayMillis: Long, start: String, now: Long = System.currentTimeMillis()): Boolean {
        if (status != "confirmed") return false
        val w = window(dayMillis, start, lead = 30, spanHours = 3)
        return now <= w.last && now >= w.first
    }

    /**
     * Whether the appointment on [dayMillis] at [start] can be joined: from 15 minutes
     * before the slot until 3 hours after it, and only when confirmed.
     */
    fun canJoin(status: String, dayMillis: Long, start: String, now: Long = System.currentTimeMillis()): Boolean {
        if (status != "confirmed") return false
        val w = window(dayMillis, start, lead = 15, spanHours = 3)
        return now <= w.last && now >= w.first
    }

    /**
     * When the join window opens, or null when it has already opened or the appointment
     * is not confirmed.
     */
    fun joinOpensAt(status: String, dayMillis: Long, start: String, now: Long = System.currentTimeMillis()): Long? {
        if (status != "confirmed") return null
        val opens = window(dayMillis, start, lead = 15, spanHours = 3).first
        // Also null once the window has closed, not only while it is open.
        return if (now < opens) opens else null
    }

    /**
     * The slot's epoch start from an "HH:mm" [start] on [dayMillis], shifted back six
     * hours. A missing or unparsable minute counts as 0. Null when the hour does not
     * parse or either part is out of range.
     */
    fun slotStart(dayMillis: Long, start: String): Long? {
        val parts = start.split(":")
        val h = parts.getOrNull(0)?.toIntOrNull() ?: return null
        // "10" and "10:xx" both read as 10:00; any part after a second colon is ignored.
        val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
        if (h !in 0..23 || m !in 0..59) return null
        val inHospitalZone = dayMillis + h * HOUR + m * MIN
        // 21_600_000 ms is six hours. Example: "09:30" gives dayMillis + 34,200,000 - 21,600,000 =
        // dayMillis + 12,600,000.
        return inHospitalZone - 21_600_000L
    }

    /**
     * The span from [lead] minutes before the slot to [spanHours] hours after it. When the
     * slot does not parse, the span starts at the shifted start of the day and runs for the
     * whole day plus [spanHours].
     */
    fun window(dayMillis: Long, start: String, lead: Int, spanHours: Int): LongRange {
        val at = slotStart(dayMillis, start)
        return if (at != null) {
            val opens = at - lead * MIN
            val endsAt = at + spanHours * HOUR
            // until leaves endsAt out, so w.last is endsAt - 1 and the window closes exactly at
            // endsAt.
            opens until endsAt
        } else {
            // An unparsable slot still gives a window covering the whole shifted day, so calls are
            // not blocked by a bad time string.
            val mid = dayMillis - 21_600_000L
            val endsAt = mid + DAY + spanHours * HOUR
            mid until endsAt
        }
    }
}
