/*
 * Supplies the user-facing labels for the work screens as small functions, each calling tr with an
 * English and a Bengali version. Because these are functions rather than stored values, tr makes
 * the language choice again on every call. Most functions return fixed labels, and a few build
 * text from their arguments, formatting times and days through Rules. The reopens function decides
 * whether a pause ends today or tomorrow in Dhaka time, and for today it hands off to reopensAt.
 * The action function maps raw keys to labels and falls back to a default for keys it does not
 * recognise.
 */
package com.garreto.blood.work

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/**
 * Every screen in this module asks for its words through here, so the two
 * languages are chosen in one place.
 */
object WorkText {

    fun tab(): String = tr("My work", "আমার কাজ")

    fun join(): String = tr("Give service", "সেবা দিন")
    fun newWork(): String = tr("New work", "নতুন কাজ")

    fun loadFailed(): String = tr("Couldn't load your work", "আপনার কাজ লোড হয়নি")
    fun partFailed(): String = tr("A part of this page could not be loaded. Pull to refresh or try again in a minute.", "এই পাতার একটা অংশ আনা যায়নি। আবার খুলুন, বা একটু পরে চেষ্টা করুন।")
    fun retry(): String = tr("Try again", "আবার চেষ্টা করুন")

    /**
     * The clock text comes from Rules.formatTime, and the same formatted string goes after the
     * phrase in English but before it in Bengali.
     */
    fun reopensAt(millis: Long): String {
        val time = Rules.formatTime(millis)
        return tr("Opens again at $time", "$time আবার খুলবে")
    }

    /** Progress in words, e.g. "2 of 7 done". */
    fun setupDone(done: Int, total: Int): String =
        tr("$done of $total done", "${num(total)}টার ${num(done)}টা হয়েছে")

    fun setupTitle(): String = tr("Left to start", "শুরু করতে যা বাকি")
    fun setupLater(): String = tr("After approval", "অনুমোদনের পরে")

    /** A single check on the list. */
    fun setup(key: String): String = when (key) {
        "address" -> tr("Address", "ঠিকানা")
        "prices" -> tr("Test prices", "পরীক্ষার দাম")
        "fee" -> tr("Fee", "ফি")
        "docs" -> tr("Photos of papers", "কাগজের ছবি")
        "free" -> tr("Tap \"I'm free\" to get calls", "ডাক পেতে \"খালি আছি\" চাপুন")
        "time", "hours" -> tr("Hours", "সময়")
        "photo" -> tr("Photo", "ছবি")
        "stock" -> tr("Blood stock", "রক্তের স্টক")
        "chamber" -> tr("Chamber", "চেম্বার")
        "approval", "approved" -> tr("Approval", "অনুমোদন")
        "location" -> tr("Location", "জায়গা")
        "homeVisit" -> tr("Home visit", "বাসায় সেবা")
        else -> key
    }

    fun free(): String = tr("I am free", "খালি আছি")
    fun notFree(): String = tr("Not free", "খালি নেই")
    fun switchBiz(): String = tr("Switch", "বদলান")
    fun info(): String = tr("Info", "তথ্য")

    fun noChamberToday(): String = tr("No chamber today", "আজ চেম্বার নেই")
    fun serialToday(): String = tr("Serial running today", "আজ সিরিয়াল চলছে")

    /**
     * The action function also returns this for the "stock" key, so both places show the same
     * wording.
     */
    fun stockGive(): String = tr("Update stock", "স্টক দিন")

    fun pauseFor(): String = tr("Break for how long?", "কতক্ষণের বিরতি?")
    fun back(): String = tr("Back", "ফিরে যান")
    /**
     * Only the labels for the break choices live here; this object does not compute the durations
     * they name.
     */
    fun min30(): String = tr("30 minutes", "৩০ মিনিট")
    fun hour1(): String = tr("1 hour", "১ ঘণ্টা")
    fun restOfDay(): String = tr("For today", "আজকের মতো")
    fun custom(): String = tr("Pick a time", "নিজে সময় দিন")
    fun reopenWhen(): String = tr("When will it open again?", "আবার খুলবে কখন?")
    fun startPause(): String = tr("Start break", "বিরতি দিন")
    fun newOrders(): String = tr("New orders", "নতুন অর্ডার")
    fun assistant(): String = tr("Doctor's assistant", "ডাক্তারের সহকারী")

    fun onTrip(): String = tr("On a trip", "ট্রিপে আছি")
    fun docsNeeded(): String = tr("Papers needed", "কাগজ দিন")
    fun stockOld(): String = tr("Old information", "পুরনো তথ্য")

    fun underReview(): String = tr("Under review — patients can't see it yet", "যাচাই চলছে — রোগীরা এখনো দেখতে পান না")

    fun cancel(): String = tr("Cancel", "বাতিল")

    /**
     * When the pause ends, said relative to now. Null when the end is
     * neither today nor tomorrow.
     */
    fun reopens(millis: Long, nowMillis: Long = System.currentTimeMillis()): String? {
        // Day number in Dhaka time (UTC+6).
        val day = { t: Long -> Math.floorDiv(t + 21_600_000L, 86_400_000L) }
        // Adding 21,600,000 ms (6 hours) before dividing by 86,400,000 ms (one day) counts days
        // from Dhaka midnight. For example, a pause set at 23:00 Dhaka time that ends at 01:00
        // gives diff 1 and reads as tomorrow, although it is only two hours away.
        val diff = day(millis) - day(nowMillis)
        // Any other gap, whether the end is already past (negative diff) or two or more days
        // ahead, falls to null, leaving the wording to the caller.
        return when {
            diff == 0L -> reopensAt(millis)
            diff == 1L -> tr("Opens again tomorrow", "কাল আবার খুলবে")
            else -> null
        }
    }
    fun closedToday(): String = tr("Closed today", "আজ বন্ধ")

    /**
     * Unlike reopens, this has no today or tomorrow check and shows the given time as a day
     * formatted by Rules.formatDayDhaka.
     */
    fun daysOff(millis: Long): String {
        val day = Rules.formatDayDhaka(millis)
        return tr("Closed for some days — opens $day", "কয়েক দিন বন্ধ — $day খুলবে")
    }

    fun bizList(): String = tr("Your businesses", "আপনার ব্যবসা")
    fun addPlus(): String = tr("Tap + to add another business", "আরেকটি ব্যবসা যোগ করতে + চাপুন")
    fun pending(): String = tr("Under review", "যাচাই চলছে")
    /**
     * The ago text arrives already formatted and is inserted unchanged into both languages.
     */
    fun stockAt(ago: String): String = tr("Stock updated $ago", "স্টক হালনাগাদ: $ago")
    fun paused(): String = tr("Break", "বিরতি")
    fun closed(): String = tr("Closed", "বন্ধ")
    fun open(): String = tr("Open", "খোলা")
    fun stockNever(): String = tr("Stock not given yet", "স্টকের খবর এখনো দেওয়া হয়নি")

    fun today(): String = tr("Today", "আজ")
    fun tomorrow(): String = tr("Tomorrow", "কাল")

    /**
     * Matching uses the lowercased key, so "Call" and "CALL" give the same result. Several keys
     * share one label, and any unknown action, including an empty string, shows the generic Open
     * label.
     */
    fun action(raw: String): String = when (raw.lowercase()) {
        "next", "call" -> tr("Call", "ডাকুন")
        "stock" -> stockGive()
        "report" -> tr("Send report", "রিপোর্ট পাঠান")
        "ready" -> tr("Packed", "প্যাক করেছি")
        "reply", "answer" -> tr("Reply", "উত্তর দিন")
        "receive" -> tr("Sample taken", "নমুনা নিয়েছি")
        "accept" -> tr("Accept", "গ্রহণ করুন")
        "to_stock" -> tr("Add to stock", "স্টকে তুলুন")
        else -> tr("Open", "খুলুন")
    }
}
