package com.garreto.blood.doctor.packages

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.ChamberTime
import com.garreto.blood.doctor.DateChip
import com.garreto.blood.doctor.Weekdays
import com.garreto.blood.pay.PayText
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import java.util.TreeSet

/** Package maths and the display lines built from it. */
object PkgLogic {

    /** The payment methods offered for a package, in order. */
    val METHODS = listOf("cash", "bkash", "nagad", "rocket")

    /** "HH:MM" → minutes since 00:00, null when malformed. */
    private fun minutes(text: String): Int? {
        val parts = text.split(":")
        // Parts are taken as written, so "7:5" gives 425.
        val h = parts.getOrNull(0)?.toIntOrNull() ?: return null
        val m = parts.getOrNull(1)?.toIntOrNull() ?: return null
        return h * 60 + m
    }

    /** The per-session price, rounded to a whole amount. */
    fun perSession(price: Double, total: Int): Double =
        Math.round(price / total.toDouble()).toDouble()

    /** The due and ending keys for one sale card; "paid in full" when neither applies. */
    fun cardKeys(s: PkgSale): List<KeyLine> {
        val out = ArrayList<KeyLine>()
        val due = s.due ?: 0.0
        // A due at or below 0.004 is treated as nothing owed.
        if (due > 0.004) {
            val asked = when (s.payStatus) {
                "open" -> PkgText.askedOnline()
                "claimed" -> PkgText.claimed()
                else -> null
            }
            out.add(KeyLine(PkgText.dueMoney(money(due)) + (asked?.let { " \u00B7 $it" } ?: ""), Tone.BROWN))
        }
        if (endingSoon(s)) {
            // endingSoon already requires a non-null daysLeft of 3 or less.
            val left = s.daysLeft ?: 0
            out.add(
                KeyLine(
                    if (left <= 0) PkgText.endsToday() else PkgText.endingSoon(day(s.validUntil), left),
                    Tone.BROWN,
                )
            )
        }
        if (out.isEmpty()) out.add(KeyLine(PkgText.paidFull(), Tone.GREEN))
        return out
    }

    /** A chamber's key: "online", else its hospital id, else its hospital name. */
    fun chamberKey(c: Chamber): String? = when {
        // Online wins over any hospital fields, and a blank id falls back to the name, which may
        // be null.
        c.online -> "online"
        else -> c.hospitalId?.takeIf { it.isNotBlank() } ?: c.hospitalName
    }

    /** The one line a sale card shows: used, booked, and the last day. */
    fun cardLine(s: PkgSale): String =
        listOfNotNull(
            PkgText.usedN(s.used),
            if (s.booked > 0) PkgText.bookedOfLeft(s.booked) else PkgText.noneBooked(),
            // When ending soon, the card's keys already name the last day.
            if (endingSoon(s)) null else PkgText.lastDayOn(day(s.validUntil)),
        ).joinToString(" \u00B7 ")

    /** Used count and last day of an ended sale. */
    fun endedLine(s: PkgSale): String =
        PkgText.usedN(s.used) + " \u00B7 " + PkgText.lastDayOn(day(s.validUntil))

    /** Package name, the day it was sold, and its last day. */
    fun detailSub(s: PkgSale): String = listOfNotNull(
        s.name,
        // The sale instant is shifted to Dhaka time before taking its day.
        if (s.soldAt > 0) PkgText.givenOn(dayOf(s.soldAt + 21_600_000L)) else null,
        if (s.running && s.daysLeft != null)
            PkgText.lastDayFull(day(s.validUntil), s.daysLeft!!)
        else PkgText.lastDayOn(day(s.validUntil)),
    ).joinToString(" \u00B7 ")

    /** A visit's day and serial number. */
    fun visitLine(v: PkgVisit): String = listOfNotNull(
        v.date.takeIf { it.isNotBlank() }?.let(::day),
        v.serial?.let { "#" + num(it) },
    ).joinToString(" \u00B7 ")

    /** Whether a visit was used, is still booked, or is gone. */
    fun visitState(v: PkgVisit): String = when {
        v.used -> PkgText.visitDone()
        v.live -> PkgText.visitBooked()
        else -> PkgText.visitGone()
    }

    /**
     * The payments to send for an amount taken at the desk: null when the
     * amount is unreadable, negative or more than due; empty when nothing is paid.
     */
    fun deskPayments(
        amountText: String,
        due: Double,
        method: String,
    ): org.json.JSONArray? {
        val paid = com.garreto.blood.invoice.InvoiceMath.parse(amountText)
        // The 0.004 slack lets an amount that equals the due after rounding through.
        if (paid == null || paid < 0 || paid > due + 0.004) return null
        // Anything under half a unit counts as no payment.
        if (paid < 0.005) return org.json.JSONArray()
        val line = org.json.JSONObject()
        // The amount is sent only when it differs from the due.
        if (kotlin.math.abs(paid - due) >= 0.005) line.put("amount", paid)
        // Rocket goes out as method "other" with "Rocket" as its reference.
        if (method == "rocket") line.put("method", "other").put("ref", "Rocket")
        else line.put("method", method)
        return org.json.JSONArray().put(line)
    }

    /**
     * What is still due after taking the typed amount; null under the same rules as deskPayments.
     */
    fun dueAfter(amountText: String, due: Double): Double? {
        val paid = com.garreto.blood.invoice.InvoiceMath.parse(amountText)
        // The negated form also rejects NaN, because both comparisons are false for it.
        if (paid == null || !(paid >= 0 && paid <= due + 0.004)) return null
        // Paid may exceed due by up to 0.004, so the rest never goes below zero.
        return (due - paid).coerceAtLeast(0.0)
    }

    /** Weekday, date and hour in full; the raw text when the date doesn't parse. */
    fun whenLong(date: String, time: String): String = dayMs(date)?.let { day ->
        PkgText.weekdayLong(weekday(day)) + ", " + DateChip.label(day) +
            " \u00B7 " + hourText(time)
    } ?: "$date $time"

    /**
     * Short weekday, date and hour; the raw text when the date doesn't parse.
     */
    fun whenShort(date: String, time: String): String = dayMs(date)?.let { day ->
        Weekdays.short(weekday(day)) + " " + DateChip.label(day) + ", " + hourText(time)
    } ?: "$date $time"

    /** Today, tomorrow or the date, followed by the hour. */
    fun whenFrom(sitMs: Long, nowMs: Long = System.currentTimeMillis()): String {
        val day = todayMs(sitMs)
        val label = when {
            day == todayMs(nowMs) -> PkgText.today()
            // Tomorrow is exactly one day after today's Dhaka midnight.
            day == todayMs(nowMs) + 86_400_000L -> PkgText.tomorrow()
            else -> DateChip.label(day)
        }
        return label + " " + Rules.formatHour(sitMs)
    }

    /** The Dhaka calendar day of [now], as midnight UTC of that date. */
    fun todayMs(now: Long = System.currentTimeMillis()): Long {
        // Shifting by six hours before flooring yields the Dhaka date as a UTC midnight, and
        // floorMod keeps instants before 1970 rounding down. For example, 20:00 UTC on one day
        // becomes 02:00 of the next, so the result is the next day's midnight.
        val shifted = now + 21_600_000L
        return shifted - Math.floorMod(shifted, 86_400_000L)
    }

    /**
     * The next [count] days, looking at most 60 days ahead, on which the
     * chamber sits and still has a time to offer.
     */
    fun sitDays(c: Chamber, startDay: Long, nowHHMM: String, count: Int = 3): List<Long> {
        val out = ArrayList<Long>()
        // The range 0..60 is inclusive, so 61 days are checked.
        for (d in 0..60) {
            if (out.size >= count) break
            val day = startDay + d * 86_400_000L
            if (!sitsOn(c, day)) continue
            // Passing startDay as the anchor means only the first day drops passed times.
            if (timeOptions(c.slots, day, startDay, nowHHMM).isNotEmpty()) out.add(day)
        }
        return out
    }

    /** Whether any of the chamber's slots falls on that weekday; a slot
     *  without days counts for every day. */
    fun sitsOn(c: Chamber, day: Long): Boolean {
        val wd = weekday(day)
        // A slot without days counts for every weekday.
        return c.slots.any { it.days.isEmpty() || wd in it.days }
    }

    /**
     * Half-hour start times inside the slots for [sitMs]'s weekday, as HH:MM.
     * Slots with unreadable times are skipped; when none remain, the whole
     * day is offered. On [nowAnchorMs]'s day only times after [nowHHMM] are kept.
     */
    fun timeOptions(
        slots: List<ChamberTime>,
        sitMs: Long,
        nowAnchorMs: Long,
        nowHHMM: String,
    ): List<String> {
        val wd = weekday(sitMs)
        val day = slots.filter { it.days.isEmpty() || wd in it.days }
        if (day.isEmpty()) return emptyList()
        val ranges = day.mapNotNull { s ->
            val a = minutes(s.start) ?: return@mapNotNull null
            val b = minutes(s.end) ?: return@mapNotNull null
            a to b
        }
        val mins = TreeSet<Int>()
        // With no readable range, all 48 half hours from 00:00 to 23:30 are offered.
        if (ranges.isEmpty()) {
            var m = 0
            while (m < 24 * 60) { mins += m; m += 30 }
        } else {
            for ((a, bRaw) in ranges) {
                // An end at or before the start runs the slot to midnight. 22:00–02:00 gives 22:00
                // through 23:30, with no times after midnight, and an equal start and end offers
                // the rest of the day.
                val b = if (bRaw <= a) 24 * 60 else bRaw
                var m = a
                while (m < b) { mins += m; m += 30 }
            }
        }
        // On the anchor day, drop times that have already passed.
        val floor = if (sitMs == nowAnchorMs) minutes(nowHHMM) ?: 0 else -1
        return mins.filter { it > floor }.map { Weekdays.hhmm(it / 60, it % 60) }
    }

    /** A Dhaka HH:MM shown through [Rules.formatHour]; the raw text when malformed. */
    fun hourText(hhmm: String): String =
        minutes(hhmm)?.let { Rules.formatHour(it * 60_000L - 21_600_000L) } ?: hhmm

    /** The current hour and minute in Dhaka, as HH:MM. */
    fun nowHHMM(now: Long = System.currentTimeMillis()): String {
        val (h, m) = Rules.dhakaHourMinute(now)
        return Weekdays.hhmm(h, m)
    }

    /** The UTC calendar date as yyyy-MM-dd. */
    fun ymd(epochMs: Long): String {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.timeInMillis = epochMs
        return String.format(
            Locale.US,
            "%04d-%02d-%02d",
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH) + 1,
            c.get(Calendar.DAY_OF_MONTH),
        )
    }

    /** "yyyy-MM-dd" → midnight UTC of that date, null when malformed. */
    fun dayMs(ymd: String): Long? {
        val parts = ymd.trim().split("-")
        val y = parts.getOrNull(0)?.toIntOrNull() ?: return null
        val m = parts.getOrNull(1)?.toIntOrNull() ?: return null
        val d = parts.getOrNull(2)?.toIntOrNull() ?: return null
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // clear() zeroes the time fields so the result is midnight. The calendar is lenient, so
        // 2024-02-30 rolls into March.
        c.clear()
        // Calendar months start at 0.
        c.set(y, m - 1, d)
        return c.timeInMillis
    }

    /** A "yyyy-MM-dd" date as a date label; the raw text when malformed. */
    fun day(ymd: String): String = dayMs(ymd)?.let { DateChip.label(it) } ?: ymd

    /**
     * The date label of an instant, with no time-zone shift applied here.
     */
    fun dayOf(ms: Long): String = DateChip.label(ms)

    /** Short weekday and day of month. */
    fun dayChip(ms: Long): String {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.timeInMillis = ms
        return Weekdays.short(weekday(ms)) + " " + num(c.get(Calendar.DAY_OF_MONTH))
    }

    /** Day of week in UTC, 0 for Sunday. */
    fun weekday(ms: Long): Int {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.timeInMillis = ms
        // Calendar numbers Sunday as 1, so this gives 0..6.
        return c.get(Calendar.DAY_OF_WEEK) - 1
    }

    fun money(amount: Double): String = PayText.money(amount)

    /**
     * One segment per session: used first, then booked, then free, capped at 100.
     */
    fun segments(total: Int, done: Int, booked: Int): List<Seg> {
        // Each count is clamped into what is left, so total 5, done 7, booked 2 gives five DONE
        // and no BOOKED.
        val t = total.coerceIn(0, 100)
        val d = done.coerceIn(0, t)
        val b = booked.coerceIn(0, t - d)
        return List(t) { i -> when {
            i < d -> Seg.DONE
            i < d + b -> Seg.BOOKED
            else -> Seg.FREE
        } }
    }

    /** Running with three days or fewer left. */
    fun endingSoon(s: PkgSale): Boolean =
        s.running && (s.daysLeft ?: Int.MAX_VALUE) <= 3

    /** Name with the last-day tag; the flag tells whether the sale ends soon.
     *  Today reads as "ends today", not "in 0 days". */
    fun compactSub(s: PkgSale): Pair<String, Boolean> =
        if (endingSoon(s)) {
            // Zero or fewer days left reads as ends today.
            val d = s.daysLeft ?: 0
            "${s.name} \u00B7 ${if (d <= 0) PkgText.endsToday() else PkgText.daysMore(s.daysLeft ?: 0)}" to true
        } else "${s.name} \u00B7 ${PkgText.lastDayOn(day(s.validUntil))}" to false

    /** Last day and what's still due. */
    fun mineCompactLine(s: PkgSale): String {
        // A due at or below 0.004 reads as paid in full.
        val total = s.due?.takeIf { it > 0.004 }?.let { (PkgText.dueMoney(money(it)) ?: PkgText.paidFull()) } ?: PkgText.paidFull()
        return "${PkgText.lastDayOn(day(s.validUntil))} \u00B7 $total"
    }

    /** How an ended sale closed: all used with its end day, or the used count and status. */
    fun mineEndedLine(s: PkgSale): String =
        if (s.status == "used")
            PkgText.allUsed(s.sessions) + " \u00B7 " + PkgText.endedOn(day(s.validUntil))
        else PkgText.usedN(s.used) + " \u00B7 " + statusWord(s.status)

    /** Used count, the booking, and the last day. */
    fun mineLine(s: PkgSale, bookedAt: Long?): String =
        listOfNotNull(
            PkgText.usedN(s.used),
            if (bookedAt != null) PkgText.bookedOn(dayOf(bookedAt))
            else if (s.booked > 0) PkgText.bookedN(s.booked) else null,
            PkgText.lastDayOn(day(s.validUntil)),
        ).joinToString(" \u00B7 ")

    /** A status word in the user's language; empty for unknown ones. */
    fun statusWord(status: String): String = when (status) {
        "used" -> PkgText.stUsed()
        "expired" -> PkgText.stExpired()
        "void" -> PkgText.stVoid()
        "returned" -> PkgText.stReturned()
        else -> ""
    }
}
