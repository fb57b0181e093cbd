package com.garreto.blood.doctor

import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.util.Locale

/**
 * Slot windows in Dhaka wall-clock time, the fee line and the place of a chamber.
 *
 * The fixed UTC+6 arithmetic below is sound because Bangladesh has no DST.
 */
object ChamberClock {
    /** Dhaka is UTC+6 all year. */
    private const val ZONE_MS = 6L * 3600_000L
    private const val DAY = 86_400_000L

    /**
     * Slot times are compared as strings throughout, which orders them correctly only because this
     * pattern requires zero-padded "HH:MM".
     */
    private val HM = Regex("""^\d{2}:\d{2}$""")

    /** Dhaka calendar-day midnight, in epoch ms. */
    fun dhakaToday(nowMs: Long): Long = Math.floorDiv(nowMs + ZONE_MS, DAY) * DAY

    /** Sunday=0 … Saturday=6. */
    private fun weekday(dayMs: Long): Int = (Math.floorMod(Math.floorDiv(dayMs, DAY) + 4, 7L)).toInt()

    private fun hhmm(nowMs: Long): String { val (h, m) = Rules.dhakaHourMinute(nowMs); return Weekdays.hhmm(h, m) }

    /** The slots that apply on the given Dhaka day-start, sorted by start time. */
    private fun slotsOn(c: Chamber, dayMs: Long): List<ChamberTime> =
        c.slots.filter { it.days.isEmpty() || weekday(dayMs) in it.days }.sortedBy { it.start }

    private fun timed(t: ChamberTime) = HM.matches(t.start) && HM.matches(t.end)

    /** "9 AM" / "৯টা". */
    fun shortTime(hhmm: String): String {
        val parts = hhmm.split(":")
        // A non-numeric hour returns the text unchanged, and missing minutes count as 0.
        val h = parts.getOrNull(0)?.toIntOrNull() ?: return hhmm
        val m = parts.getOrNull(1)?.toIntOrNull() ?: 0
        // Hour 0 shows as 12 and hour 13 as 1, so "13:30" becomes "1:30 PM".
        val h12 = ((h % 12).let { if (it == 0) 12 else it })
        return if (isBangla()) "${num(h12)}${if (m == 0) "টা" else ":${num("$m".padStart(2, '0'))}"}"
        else "$h12${if (m == 0) "" else ":${"$m".padStart(2, '0')}"} ${if (h < 12) "AM" else "PM"}"
    }

    private fun range(t: ChamberTime) = "${shortTime(t.start)}–${shortTime(t.end)}"

    /** First bookable day within the next 61 days, or null. */
    fun firstBookableDay(c: Chamber, nowMs: Long = System.currentTimeMillis()): Long? {
        val today = dhakaToday(nowMs)
        val now = hhmm(nowMs)
        // Days 0 to 60 cover today plus the next 60 days.
        for (i in 0..60) {
            val day = today + i * DAY
            if (!c.openOn(day)) continue
            if (i == 0) {
                // Today stays bookable when any slot has no clean time, runs overnight, or has not
                // ended yet. A day with no slots for its weekday also counts.
                val ts = slotsOn(c, day)
                // A window that already closed today isn't reachable.
                if (ts.isEmpty() || ts.any { !timed(it) || it.start >= it.end || now < it.end }) return day
            } else return day
        }
        return null
    }

    /** The fee as "৳1,000", with Bangla digits read as ASCII ones. */
    fun feeShort(c: Chamber): String {
        if (c.noFee) return tr("No fee", "ফি নেই")
        // Bangla digits → ASCII.
        val ascii = buildString { for (ch in c.fee) append(if (ch.code in 0x09E6..0x09EF) (ch.code - 0x09E6 + '0'.code).toChar() else ch) }
        // Drops thousands commas and then keeps the first digit run only, so "1,000-1,500" reads
        // as 1000.
        val rupees = Regex("""(\d),(?=\d{3})""").replace(ascii, "$1").let { Regex("""\d+""").find(it)?.value?.toLongOrNull() }
        if (rupees != null) {
            // Locale.US keeps the grouping mark a comma whatever the device locale: 1500 →
            // "1,500".
            val s = String.format(Locale.US, "%,d", rupees)
            return "৳" + num(s)
        }
        return c.fee // unparseable fees are shown as written
    }

    /** The fee and, where relevant, what a revisit costs. */
    fun feeLine(c: Chamber, firstVisit: Boolean): String = when {
        c.noFee -> tr("No fee", "ফি নেই")
        c.fee.isBlank() -> ""
        else -> {
            val base = tr("Fee ", "ফি ") + feeShort(c)
            when {
                c.online -> base + tr(" · paid online once confirmed", " · নিশ্চিত হলে অনলাইনে দিতে \u09b9\u09af\u09bc")
                !firstVisit -> base
                c.hasRevisit -> {
                    // A null feeAgain throws here.
                    val f = taka(c.feeAgain!!)
                    base + tr(" · $f if again", " · আবার এলে $f")
                }
                else -> base + tr(" · the same if again", " · আবার এলেও ${feeShort(c)}")
            }
        }
    }

    fun taka(i: Int) = "৳" + num(String.format(Locale.US, "%,d", i))

    /** Where the patient goes: a place name, "Online (video)", or the address as written. */
    fun place(c: Chamber): String = when {
        // An online chamber shows as online even if it has an address.
        c.online -> tr("Online (video)", "অনলাইন (ভিডিও)")
        else -> Areas.upazila(c.upazilaId)?.label
            ?: Districts.label(c.district).ifBlank { c.address }
    }

    /** The label without any parenthetical. */
    fun shortName(c: Chamber): String =
        c.label.replace(Regex("""\s*\([^)]*\)\s*"""), " ").trim().ifBlank { c.label }

    /** A state's day and time as a line: "Today (…), 9:00 – 1:00", or its own text when it has no date. */
    fun nextSlotText(s: ChamberState, nowMs: Long = System.currentTimeMillis()): String {
        val date = s.date ?: return s.text
        val today = dhakaToday(nowMs)
        val times = if (s.start.isNotBlank() && s.end.isNotBlank()) Weekdays.time(s.start) + " – " + Weekdays.time(s.end) else ""
        if (s.kind == ChamberStateKind.NOW)
            return listOf(tr("In chamber now", "এখন চেম্বারে"), times).filter { it.isNotBlank() }.joinToString(" · ")
        val dayName = when (date) {
            today -> tr("Today", "আজ")
            today + DAY -> tr("Tomorrow", "আগামীকাল")
            else -> Weekdays.short(weekday(date))
        }
        // Keeps the formatted date up to its last space, dropping the final word.
        return dayName + " (" + Rules.formatDate(date).substringBeforeLast(" ") + ")" + (if (times.isNotBlank()) ", $times" else "")
    }

    /** The card's status line: sitting now, later today, on a coming day, or none. */
    fun state(c: Chamber, nowMs: Long = System.currentTimeMillis()): ChamberState {
        val today = dhakaToday(nowMs)
        val now = hhmm(nowMs)
        // With no parseable times and no weekday limits there is nothing to reason about.
        if (c.slots.none(::timed) && !c.slots.any { it.days.isNotEmpty() })
            return ChamberState(ChamberStateKind.UNKNOWN, "", null, "", "")

        // A pre-dawn window belongs to the day it opened, so yesterday's overnight window still counts.
        val todayNow = if (c.openOn(today)) slotsOn(c, today).firstOrNull { t -> timed(t) && when {
            // Otherwise the window runs past midnight (start >= end), so only its part from start
            // to midnight counts today.
            t.start < t.end -> now >= t.start && now < t.end
            else -> now >= t.start
        } } else null
        val yesterday = today - DAY
        val overnight = if (c.openOn(yesterday))
            // An overnight window from yesterday is still open until its end time this morning.
            slotsOn(c, yesterday).firstOrNull { t -> timed(t) && t.start >= t.end && now < t.end } else null
        val current = todayNow ?: overnight
        if (current != null) {
            val text = (if (c.online) tr("Online now · until ", "এখন অনলাইনে · ") else tr("In chamber now · until ", "এখন চেম্বারে · ")) +
                shortTime(current.end) + tr("", " পর্যন্ত")
            // The state is dated to the day the window opened, so a sitting that began yesterday
            // keeps yesterday's date.
            return ChamberState(ChamberStateKind.NOW, text, if (todayNow == null) yesterday else today, current.start, current.end)
        }

        val openToday = c.openOn(today)
        // A slot without a clean time counts as still ahead today.
        val todaysLeft = if (openToday) slotsOn(c, today).firstOrNull { !timed(it) || it.start > now } else null
        if (todaysLeft != null) {
            val l = if (timed(todaysLeft)) { val r = range(todaysLeft); tr("Today $r", "আজ $r বসবেন") } else tr("Sits today", "আজ বসবেন")
            return ChamberState(ChamberStateKind.TODAY, l, today, todaysLeft.start, todaysLeft.end)
        }

        // Walk forward through the coming week.
        for (i in 1..7) {
            // Only the first open day in the coming week is reported, and its lead time is left
            // empty when its first slot is untimed.
            val day = today + i * DAY
            if (!c.openOn(day)) continue
            val t = slotsOn(c, day).firstOrNull()
            val lead = if (t != null && timed(t)) " " + shortTime(t.start) else ""
            // "Done today" when the chamber sat today, "Closed today" otherwise.
            val when_ = (if (i == 1) tr("Tomorrow", "আগামীকাল") else Weekdays.short(weekday(day))) + lead
            val what = if (openToday) tr("Done today", "আজ শেষ") else tr("Closed today", "আজ বন্ধ")
            return ChamberState(ChamberStateKind.LATER, "$what · $when_", day, t?.start.orEmpty(), t?.end.orEmpty())
        }
        return ChamberState(ChamberStateKind.NONE, tr("No upcoming days", "সামনে বসার দিন নেই"), null, "", "")
    }
}
