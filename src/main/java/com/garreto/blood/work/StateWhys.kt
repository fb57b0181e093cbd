/*
 * Turns raw facts about a bank, a shop, a doctor's chamber, a car or a home-care listing into a
 * StateWhy value that holds a tone, a bilingual message and, optionally, an action key. listing
 * acts as a gate: bank and shop return its result first whenever it has one. bank hands its state
 * to shop with the break and override inputs switched off and then replaces the action, and
 * shopNow feeds stored ShopFacts into shop. All day, weekday and clock arithmetic adds a fixed
 * UTC+6 offset to epoch milliseconds, so the results do not depend on the device's time zone.
 */
package com.garreto.blood.work

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.ChamberTime
import com.garreto.blood.doctor.HomeCareText
import com.garreto.blood.doctor.Weekdays

object StateWhys {
    /**
     * These action keys are the ones actionLabel maps to button text, but listing, bank and shop
     * write the same strings as literals, so renaming a constant means changing those literals
     * too.
     */
    const val CLOSE_TODAY = "closeToday"
    const val END_BREAK = "endBreak"
    const val END_DAYS = "endDays"
    const val FREE = "free"
    const val OPEN = "open"
    const val PAUSE = "pause"
    const val REOPEN = "reopen"

    // Dhaka's UTC+6 offset.
    private const val DHAKA = 6 * 3_600_000L
    private const val DAY = 86_400_000L

    /**
     * The em dash and middle dot need a space on both sides, while the danda and full stop need
     * only a trailing space, so a decimal such as 1.5 is not split.
     */
    private val WORD_SEP = Regex(" — | · |। |\\. ")

    /**
     * floorDiv keeps day numbers correct for times before the epoch; for example, 18:30 UTC plus
     * six hours is 00:30, so it already counts as the next Dhaka day.
     */
    private fun dhakaDay(t: Long) = Math.floorDiv(t + DHAKA, DAY)
    /**
     * For example, 03:00 UTC becomes 09:00 in Dhaka, which gives 540.
     */
    private fun minuteOfDay(t: Long): Int = (Math.floorMod(t + DHAKA, DAY) / 60_000L).toInt()

    /** Dhaka weekday, 0 (Sunday) .. 6 (Saturday). */
    fun weekday(t: Long): Int = Math.floorMod(dhakaDay(t) + 4, 7L).toInt()

    /** Clock time of [t], marked "tomorrow" when it falls on a later Dhaka day than [now]. */
    private fun at(t: Long, now: Long): String {
        // Only the Dhaka day numbers are compared, so any later day, not just the next one, gets
        // the "tomorrow" prefix.
        val day = if (dhakaDay(t) > dhakaDay(now)) tr("tomorrow ", "কাল ") else ""
        return day + Rules.formatTime(t)
    }

    /**
     * "9:30" gives 570 and "9" gives 540 because missing minutes count as 0, while a non-numeric
     * hour gives null, which callers treat as having no usable time.
     */
    private fun minutes(hhmm: String): Int? {
        val parts = hhmm.split(":")
        val h = parts.getOrNull(0)?.toIntOrNull() ?: return null
        return h * 60 + (parts.getOrNull(1)?.toIntOrNull() ?: 0)
    }

    /**
     * Splits text at the first separator: an em dash, a middle dot, a Bengali danda or a full stop.
     * A danda or full stop stays with the first part.
     */
    fun word(text: String): Pair<String, String> {
        // Text with no separator comes back whole, with an empty second part.
        val match = WORD_SEP.find(text) ?: return text to ""
        val keepDot = match.value == "। " || match.value == ". "
        // "Closed. Back soon" matches ". " at index 6 and cuts at 7, giving "Closed." and " Back
        // soon"; "Open — until 9" cuts at 4, giving "Open" and " — until 9".
        val cut = match.range.first + if (keepDot) 1 else 0
        return text.substring(0, cut) to text.substring(cut)
    }

    /**
     * OPEN and any unknown key fall through to the plain "Open" label.
     */
    fun actionLabel(action: String): String = when (action) {
        CLOSE_TODAY -> tr("Close for today", "আজ বন্ধ রাখুন")
        END_DAYS, REOPEN -> tr("Open again", "আবার খুলুন")
        FREE -> tr("I'm free", "খালি আছি")
        PAUSE -> tr("Start break", "বিরতি দিন")
        END_BREAK -> tr("End break", "বিরতি শেষ")
        else -> tr("Open", "খুলুন")
    }

    fun breakHint(): String = tr("To end the break, tap ⚙, then \"Hours\".",
        "বিরতি শেষ করতে ⚙ চাপুন, তারপর \"সময়\"।")

    /** The permission gate speaks first — nothing else matters while listing is not active. */
    fun listing(status: String?): StateWhy? = when (status) {
        "rejected" -> StateWhy("error", tr("Not approved — see why and appeal",
            "অনুমোদন হয়নি — কারণ দেখে আপিল করুন"))
        "suspended" -> StateWhy("error", tr("Suspended by the Medora team — see why and appeal",
            "Medora টিম বন্ধ করেছে — কারণ দেখে আপিল করুন"))
        "closed" -> StateWhy("error", tr("You closed it — patients don't see it · tap ⓘ to open it again",
            "আপনি বন্ধ করেছেন — রোগীরা দেখেন না · আবার খুলতে ⓘ চাপুন"), "reopen")
        "pending" -> StateWhy("muted", tr("Under review — patients see you once approved",
            "যাচাই চলছে — অনুমোদন হলে রোগীরা আপনাকে দেখবেন"))
        else -> null
    }

    /** Bank state; while it is open the action offers closing it for today. */
    fun bank(
        listingStatus: String?,
        closedToday: Boolean,
        openNow: Boolean?,
        closedDays: List<Int>,
        open24: Boolean,
        openAt: String,
        closeAt: String,
        now: Long,
    ): StateWhy? {
        // A listing problem hides every bank state below it, including being closed for today.
        listing(listingStatus)?.let { return it }
        if (closedToday) {
            return StateWhy("error", tr("You closed it for today", "আজ আপনি বন্ধ রেখেছেন"),
                "open")
        }
        // Passing no status, break or override and zero timestamps means shop can never reach its
        // paused or closed-for-today branches here; closedToday is handled above instead.
        val why = shop(null, null, null, openNow, null, 0L, 0L, closedDays, open24, openAt, closeAt, now)
            ?: return null
        // Only shop's open branch gives the "good" tone, so every closed result from shop loses
        // its "open" action and offers no button.
        return why.copy(action = if (why.tone == "good") CLOSE_TODAY else null)
    }

    /** Shop state from the stored shop facts. */
    fun shopNow(f: ShopFacts, now: Long = System.currentTimeMillis()): StateWhy? = shop(
        listingStatus = f.listingStatus,
        status = null,
        breakUntil = null,
        openNow = f.openNow,
        override = f.override,
        overrideUntil = f.overrideUntil,
        closedUntil = f.closedUntil,
        closedDays = f.closedDays,
        open24 = f.open24,
        openAt = f.openAt,
        closeAt = f.closeAt,
        now = now,
    )

    /**
     * Shop state. [status] wins over [openNow]; `override == false` with a future [overrideUntil]
     * means the shop was closed for today.
     */
    fun shop(
        listingStatus: String?,
        status: String?,
        breakUntil: Long?,
        openNow: Boolean?,
        override: Boolean?,
        overrideUntil: Long,
        closedUntil: Long,
        closedDays: List<Int>,
        open24: Boolean,
        openAt: String,
        closeAt: String,
        now: Long,
    ): StateWhy? {
        listing(listingStatus)?.let { return it }
        // An explicit status wins over openNow, and with neither of them there is no state to
        // show.
        val st = status ?: when (openNow) {
            true -> "open"
            false -> "closed"
            null -> return null
        }
        if (st == "open") {
            if (open24) return StateWhy("good", tr("Open — 24 hours", "খোলা — ২৪ ঘণ্টা"))
            // If closeAt does not parse, the message says plain "Open" with no closing time.
            val c = minutes(closeAt)
            return if (c == null) StateWhy("good", tr("Open", "খোলা"))
            else StateWhy("good", tr("Open — until ${Weekdays.time(closeAt)}",
                "খোলা — ${Weekdays.time(closeAt)} পর্যন্ত"))
        }
        if (st == "paused") {
            // A future multi-day closure outranks a break and shows the days off with an "endDays"
            // action.
            if (closedUntil > now) return StateWhy("off", WorkText.daysOff(closedUntil), "endDays")
            // breakUntil is preferred; the override time counts as the break's end only when the
            // override closed the shop and lies in the future.
            val until = breakUntil ?: overrideUntil.takeIf { override == false && it > now }
            val text = if (until != null && until > now) {
                val t = at(until, now)
                tr("On a break — until $t", "বিরতি — $t পর্যন্ত")
            } else tr("On a break", "বিরতি")
            return StateWhy("warn", text, "endBreak")
        }
        // Closed-for-today is checked before the weekly day off, so it wins when both apply.
        if (override == false && overrideUntil > now) {
            return StateWhy("error", tr("You closed it for today", "আজ আপনি বন্ধ রেখেছেন"),
                "open")
        }
        // closedDays holds Dhaka weekdays as numbers, 0 for Sunday through 6 for Saturday.
        if (weekday(now) in closedDays) {
            return StateWhy("error", tr("Today is your weekly day off",
                "আজ সাপ্তাহিক বন্ধ"), "open")
        }
        val openM = minutes(openAt)
        // A 24-hour shop, one whose opening time does not parse, or one past today's opening time
        // whose next day is a weekly day off, falls through to plain "Closed".
        if (!open24 && openM != null &&
            !(minuteOfDay(now) >= openM && (weekday(now) + 1) % 7 in closedDays)) {
            // Past today's opening time means the next opening is tomorrow.
            val passed = minuteOfDay(now) >= openM
            // Say openAt is "09:00" on a Monday (1). At 07:00 the message is "opens at 9"; at
            // 10:15 it is "opens at tomorrow 9", unless Tuesday (2) is in closedDays, in which
            // case the result drops through to "Closed".
            val t = Weekdays.time(openAt)
            return if (passed) StateWhy("error",
                tr("Outside opening hours — opens at tomorrow $t",
                    "খোলার সময়ের বাইরে — কাল $t খুলবে"), "open")
            else StateWhy("error",
                tr("Outside opening hours — opens at $t",
                    "খোলার সময়ের বাইরে — $t খুলবে"), "open")
        }
        // This is also reached by a 24-hour shop that is not open.
        return StateWhy("error", tr("Closed", "বন্ধ"), "open")
    }

    /**
     * null, "open" and any unrecognised value count as open; "later" with a missing or past time
     * is re-evaluated as open and keeps the waiting count.
     */
    fun chamber(open: String?, breakUntil: Long?, now: Long, waiting: Int? = null, laterUntil: Long? = null): StateWhy =
        when (open) {
            "done" -> StateWhy("muted", tr("Done for today", "আজ শেষ"))
            "later" -> if (laterUntil != null && laterUntil > now)
                StateWhy("muted", tr("Today from ${Rules.formatHour(laterUntil)}",
                    "আজ ${Rules.formatHour(laterUntil)} থেকে"))
            else chamber("open", null, now, waiting, null)
            "paused" -> StateWhy("warn",
                if (breakUntil != null && breakUntil > now)
                    tr("On a break — until ${Rules.formatTime(breakUntil)}",
                        "বিরতি — ${Rules.formatTime(breakUntil)} পর্যন্ত")
                else tr("On a break", "বিরতি"), "endBreak")
            "closed" -> StateWhy("error", tr("Closed today", "আজ বন্ধ"), "open")
            else -> if (waiting != null && waiting > 0)
                // A waiting count of zero or null gives plain "Open".
                StateWhy("good", tr("Open — $waiting waiting",
                    "খোলা — ${num(waiting)} জন অপেক্ষায়"))
            else StateWhy("good", tr("Open", "খোলা"))
        }

    /** Free for calls. A trip outranks it, then going off after unanswered calls. */
    fun car(free: Boolean, onTrip: Boolean, unansweredStrikes: Long): StateWhy = when {
        // The order sets the priority: free, then on a trip, then off after strikes, then simply
        // not free.
        free -> StateWhy("good", tr("Free — calls come to you", "খালি আছি — ডাক আসবে"))
        onTrip -> StateWhy("warn", tr("On a trip — the car becomes free when the trip ends",
            "ট্রিপে আছি — ট্রিপ শেষে গাড়ি নিজে খালি হবে"))
        // Only a positive strike count matters here; the number in the message does not come from
        // unansweredStrikes.
        unansweredStrikes > 0 -> StateWhy("error",
            tr("Went off after 3 unanswered calls", "৩টা ডাকে সাড়া না দেওয়ায় বন্ধ হয়েছে"),
            "free")
        else -> StateWhy("error", tr("Not free — no calls come", "খালি নেই — ডাক আসবে না"),
            "free")
    }

    /** Adds today's visiting times and the fee to a good home-care state. */
    fun homeListed(base: StateWhy, times: List<ChamberTime>, fee: String,
                   feeWaived: Boolean, now: Long): StateWhy {
        // Any state that is not good, such as a suspension or a missing photo, is returned
        // unchanged.
        if (base.tone != "good") return base
        val today = weekday(now)
        // A slot is shown only if its days include today's Dhaka weekday and both its start and
        // end are non-blank; for example, two slots give "Today 9 – 12, 16 – 18".
        val lines = times.filter { today in it.days }
            .filter { it.start.isNotBlank() && it.end.isNotBlank() }
        val slot = if (lines.isEmpty()) tr("Not visiting today", "আজ যান না")
        else tr("Today ", "আজ ") + lines.joinToString(", ") {
            "${Weekdays.time(it.start)} – ${Weekdays.time(it.end)}"
        }
        // The fee part may be null, in which case filterNotNull drops it and leaves "In the list ·
        // Today …" without a trailing separator.
        val f = HomeCareText.fee(feeWaived, fee)
        return base.copy(text = listOf(
            tr("In the list", "তালিকায় আছেন"), slot, f)
            .filterNotNull().joinToString(" · "))
    }

    /** Home-care state; the first failing gate decides the message. */
    fun homeCare(suspended: Boolean, settingOn: Boolean, hasPhoto: Boolean,
                 hasArea: Boolean, listed: Boolean): StateWhy = when {
        // The checks run in priority order, so a suspension hides every setup gap and only the
        // first missing step is reported.
        suspended -> StateWhy("error", tr("Suspended by the Medora team — see why and appeal",
            "Medora টিম বন্ধ করেছে — কারণ দেখে আপিল করুন"))
        !settingOn -> StateWhy("muted", tr("Home care is off — turn it on in Settings",
            "বাসায় সেবা বন্ধ — সেটিংসে চালু করুন"))
        !hasPhoto -> StateWhy("error", tr("Add your photo to your profile — without a photo you are not in the list.",
            "প্রোফাইলে ছবি দিন — ছবি ছাড়া তালিকায় আসবেন না।"))
        !hasArea -> StateWhy("error", tr("Nobody can find you yet. Set your location or choose upazilas.",
            "এখন কেউ আপনাকে খুঁজে পাবে না। লোকেশন দিন বা উপজেলা বেছে নিন।"))
        !listed -> StateWhy("error", tr("You are not in the list right now.",
            "আপনি এখন তালিকায় নেই।"))
        else -> StateWhy("good", tr("You are in the list now — patients call you directly.",
            "আপনি এখন তালিকায় আছেন — রোগীরা সরাসরি ফোন করবেন।"))
    }
}
