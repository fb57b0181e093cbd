/*
 * Builds the English or Bangla display text for a hub of message threads and in-app calls:
 * headings, subtitles, empty-state copy, context labels, day labels, call lengths and call-row
 * lines. Language is checked through isBangla() or tr on every call, so nothing is cached. Most
 * functions reduce the tab's contents to three cases (messages only, calls only, or both) and pick
 * a phrase by them. Timestamps are bucketed into UTC+6 day numbers by dayOf, which day() compares
 * and turns back into a date. callLine joins a direction phrase, the kind from HubCalls.kind and
 * dur's length text.
 */
package com.garreto.blood.work

import com.garreto.blood.core.Rules
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.util.Calendar
import java.util.TimeZone

/**
 * Holds no state: every function rebuilds its string on each call, so a language switch shows up
 * on the next call.
 */
object HubText {

    // pick by LIVE language at call time
    private fun line(e: String, bn: String): String = if (isBangla()) bn else e

    /** the tab's heading: messages only, calls only, or both */
    fun h1(hasWriting: Boolean, hasVoice: Boolean): String =
        if (hasWriting && !hasVoice) tr("Messages", "মেসেজ")
        else if (hasVoice && !hasWriting) tr("Calls", "কল")
        else tr("Messages and calls", "মেসেজ ও কল")

    /** the hub's heading, with a note when there are new messages */
    fun headLabel(hasWriting: Boolean, hasVoice: Boolean, newMessages: Boolean): String =
        h1(hasWriting, hasVoice) + if (newMessages) line(", new messages", ", নতুন মেসেজ আছে") else ""

    fun earlier(): String = tr("Earlier", "আরও আগের")
    fun location(): String = line("Location", "লোকেশন")
    fun you(): String = line("You: ", "আপনি: ")
    fun photo(): String = line("Photo", "ছবি")
    fun newMessage(): String = line("New message", "নতুন মেসেজ")
    fun readOnly(): String = line("Read only", "শুধু পড়া যাবে")
    fun pick(): String = line("Pick a message from the list on the left.",
        "বাঁয়ের তালিকা থেকে একটা মেসেজ বাছুন।")

    /** the short word naming a thread's context; empty for an unknown one */
    fun ctxWord(ctx: String, homeCare: Boolean = false): String = when (ctx) {
        "appointment" -> line("Booking", "বুকিং")
        "home_visit" -> if (homeCare) line("Home care", "বাসায় সেবা") else line("Booking", "বুকিং")
        "rx_order" -> line("Online order", "অনলাইন অর্ডার")
        "lab_order" -> line("Online request", "অনলাইন অনুরোধ")
        "org" -> line("Member donor", "সদস্য ডোনার")
        "ambulance" -> line("Call-out", "ডাক")
        else -> ""
    }

    /** the “open …” title for a thread's context — null for an unknown context */
    fun openThing(ctx: String): String? = when (ctx) {
        "appointment", "home_visit" -> tr("Open booking", "বুকিং খুলুন")
        "rx_order" -> tr("Open order", "অর্ডার খুলুন")
        "lab_order" -> tr("Open request", "অনুরোধ খুলুন")
        "org" -> tr("Open member donors", "সদস্য ডোনার খুলুন")
        "ambulance" -> tr("Open call-out", "ডাক খুলুন")
        else -> null
    }

    /** the hub's subtitle, by the page and the tab's contents */
    fun sub(who: String, hasWriting: Boolean, hasVoice: Boolean): String {
        // which of messages / calls the tab holds
        val part = if (hasWriting && !hasVoice) 1 else if (hasVoice && !hasWriting) 2 else 0
        // The list order (both, messages, calls) must match part's numbering; for example,
        // messages only gives part 1 and w becomes "messages".
        val w = listOf(
            line("messages and in-app calls", "মেসেজ আর অ্যাপের কল"),
            line("messages", "মেসেজ"),
            line("in-app calls", "অ্যাপের কল")
        )[part]
        // Any page name not listed, "doctor" included, falls to the generic "Your … with patients"
        // sentence.
        return when (who) {
            "bloodbank" -> line("This bank's $w, newest first.", "এই ব্যাংকের $w, নতুনগুলো ওপরে।")
            "org" -> line("This organisation's $w with members, newest first.",
                "সদস্যদের সাথে এই সংগঠনের $w, নতুনগুলো ওপরে।")
            "lab" -> line("This lab's $w with patients, newest first.",
                "রোগীদের সাথে এই ল্যাবের $w, নতুনগুলো ওপরে।")
            "ambulance" -> line("Your vehicles' $w with patients, newest first.",
                "রোগীদের সাথে আপনার গাড়িগুলোর $w, নতুনগুলো ওপরে।")
            "pharmacy" -> line("This shop's $w with patients, newest first.",
                "রোগীদের সাথে এই দোকানের $w, নতুনগুলো ওপরে।")
            else -> line("Your $w with patients, newest first.",
                "রোগীদের সাথে আপনার $w, নতুনগুলো ওপরে।")
        }
    }

    /** the empty state's headline, by the tab's contents */
    fun emptyTitle(hasWriting: Boolean, hasVoice: Boolean): String =
        if (hasWriting && !hasVoice) tr("No messages yet", "এখনো কোনো মেসেজ নেই")
        else if (hasVoice && !hasWriting) tr("No calls yet", "এখনো কোনো কল নেই")
        else tr("No messages or calls yet", "এখনো কোনো মেসেজ বা কল নেই")

    /** the empty state's text: what shows up here, and where to go to reach out yourself */
    fun emptyText(who: String, hasWriting: Boolean, hasVoice: Boolean): String {
        // The four lists below are indexed by p, so each must stay in the order both, messages
        // only, calls only.
        val p = part(hasWriting, hasVoice)
        val s = listOf("মেসেজ বা অ্যাপে কল", "মেসেজ", "অ্যাপে কল")[p]
        val sn = listOf("মেসেজ বা কল", "মেসেজ", "কল")[p]
        val w = listOf("messages or in-app calls", "messages", "in-app calls")[p]
        val wn = listOf("message or call", "message", "call")[p]
        // The blood bank page returns early with its own sentence and never uses the per-page
        // words set further down.
        if (who == "bloodbank") {
            val app = listOf("Messages and in-app calls", "Messages", "In-app calls")[p]
            return line("$app from the bank's page show up here.",
                "কেউ ব্যাংকের পাতা থেকে $s করলে এখানে দেখবেন।")
        }
        // this page's words: who writes, about what, whom to reach, what to open
        val reqP: String
        val reqS: String
        val reqThing: String
        val reqThat: String
        val bnP: String
        val bnS: String
        val bnThing: String
        val bnThat: String
        // Each branch must assign all eight vals, since Kotlin requires them to be definitely
        // assigned before use. The Bangla subject phrases end in a space because the template
        // joins "$bnS$s" with no space of its own; for org both subject phrases are empty.
        when (who) {
            "pharmacy" -> { bnP = "রোগীরা"; bnS = "অর্ডার নিয়ে "; bnThing = "রোগীকে"; bnThat = "অর্ডারটা"; reqP = "Patients'"; reqS = "about an order"; reqThing = "a patient"; reqThat = "the order" }
            "lab" -> { bnP = "রোগীরা"; bnS = "অনুরোধ নিয়ে "; bnThing = "রোগীকে"; bnThat = "অনুরোধটা"; reqP = "Patients'"; reqS = "about a request"; reqThing = "a patient"; reqThat = "the request" }
            "org" -> { bnP = "সদস্যরা"; bnS = ""; bnThing = "সদস্যকে"; bnThat = "সদস্যের তালিকা"; reqP = "Members'"; reqS = ""; reqThing = "a member"; reqThat = "the member list" }
            "ambulance" -> { bnP = "রোগীরা"; bnS = "ট্রিপ নিয়ে "; bnThing = "রোগীকে"; bnThat = "ডাকটা"; reqP = "Patients'"; reqS = "about a trip"; reqThing = "a patient"; reqThat = "the call-out" }
            else -> { bnP = "রোগীরা"; bnS = "বুকিং নিয়ে "; bnThing = "রোগীকে"; bnThat = "বুকিংটা"; reqP = "Patients'"; reqS = "about a booking"; reqThing = "a patient"; reqThat = "the booking" }
        }
        // Empty parts are dropped so no double spaces appear: org with messages only gives
        // "Members' messages", and pharmacy with both gives "Patients' messages or in-app calls
        // about an order".
        val lead = listOf(reqP, w, reqS).filter { it.isNotEmpty() }.joinToString(" ")
        return line(
            "$lead show up here. To $wn $reqThing yourself, open $reqThat.",
            "$bnP $bnS$s করলে এখানে দেখবেন। $bnThing নিজে $sn করতে $bnThat খুলুন।"
        )
    }

    /** which part the tab holds: 0 both, 1 messages only, 2 calls only */
    private fun part(hasWriting: Boolean, hasVoice: Boolean): Int = when {
        // Both flags false also lands on 0, the same as both true.
        hasWriting && !hasVoice -> 1
        hasVoice && !hasWriting -> 2
        else -> 0
    }

    /** the empty state's button title and the section it goes to; null = no button */
    fun emptyGo(who: String): Pair<String, String>? = when (who) {
        "pharmacy" -> tr("Go to online orders", "অনলাইন অর্ডারে যান") to "online"
        "doctor" -> tr("Go to bookings", "বুকিংয়ে যান") to "bookings"
        "lab" -> tr("Go to online requests", "অনলাইন অনুরোধে যান") to "online"
        "ambulance" -> tr("Go to call-outs", "ডাকে যান") to "calls"
        "org" -> tr("Go to member donors", "সদস্য ডোনারে যান") to "members"
        else -> null
    }

    /** Today / Yesterday, else day and month, plus the year when it isn't this year */
    fun day(ts: Long, now: Long): String {
        // Both timestamps become UTC+6 day numbers first, so "Today" and "Yesterday" follow
        // Bangladesh midnight, not the device's zone.
        val thatDay = dayOf(ts); val nowDay = dayOf(now)
        if (thatDay == nowDay) return tr("Today", "আজ")
        if (thatDay == nowDay - 1) return tr("Yesterday", "গতকাল")
        // Multiplying a day number back gives midnight UTC of that number, and reading it with a
        // UTC calendar yields the UTC+6 calendar date, because the six-hour shift was already
        // applied. For example, 72,000,000 ms (20:00 UTC on 1 January 1970) plus 21,600,000 floors
        // to day 1, read as 2 January.
        val d = Calendar.getInstance(TimeZone.getTimeZone("UTC")); d.timeInMillis = thatDay * 86_400_000L
        val n = Calendar.getInstance(TimeZone.getTimeZone("UTC")); n.timeInMillis = nowDay * 86_400_000L
        // The year is only appended when the day's year differs from now's.
        val y = d.get(Calendar.YEAR); val nowYear = n.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, so it indexes the month-name arrays directly, with January
        // at 0.
        val day = d.get(Calendar.DAY_OF_MONTH); val month = d.get(Calendar.MONTH)
        return if (isBangla()) "${num(day)} ${Rules.BN_MONTHS[month]}" +
            if (y != nowYear) " ${num(y)}" else ""
        else "$day ${Rules.EN_MONTHS[month]}" + if (y != nowYear) " $y" else ""
    }

    /** day number of a timestamp in Bangladesh time (UTC+6) */
    fun dayOf(ms: Long): Long = Math.floorDiv(ms + 21_600_000L, 86_400_000L)

    /** call length, e.g. "6 min 20 s", "2 min", "50 s" */
    fun dur(seconds: Long): String {
        // Negative lengths are clamped to zero and show as "0 s".
        val s = if (seconds < 0) 0L else seconds
        // For example, 380 s gives h 0, m 6, sec 20, so "6 min 20 s"; 3725 s gives h 1, m 2.
        val h = s / 3600; val m = (s % 3600) / 60; val sec = s % 60
        return when {
            // Once there are hours the seconds are dropped, so 3725 s shows as "1 h 2 min" and
            // 3600 s as "1 h".
            h > 0 -> line("${h} h${if (m > 0) " $m min" else ""}",
                num(h) + " ঘণ্টা" + if (m > 0) " ${num(m)} মিনিট" else "")
            // Whole minutes omit the seconds part, so 120 s shows as "2 min".
            m > 0 -> line("$m min${if (sec > 0) " $sec s" else ""}",
                num(m) + " মিনিট" + if (sec > 0) " ${num(sec)} সেকেন্ড" else "")
            else -> line("$sec s", num(sec) + " সেকেন্ড")
        }
    }

    /**
     * one call row's line, e.g. "You called · 2 min 27 s",
     * "Missed call — not answered", "Incoming video call · answered · 6 min 14 s".
     */
    fun callLine(c: HubCall): String {
        val vid = c.video
        // A blank caller name is shown as a dash rather than leaving an empty subject.
        val who = c.byName.ifBlank { "—" }
        // dir is only used by the "noanswer" and "out" kinds; missed, live and incoming rows build
        // their own wording.
        val dir = when {
            c.bySelf && vid -> line("You video-called", "আপনি ভিডিও কল করেছিলেন")
            c.bySelf -> line("You called", "আপনি কল করেছিলেন")
            vid -> line("$who video-called", "$who ভিডিও কল করেছিলেন")
            else -> line("$who called", "$who কল করেছিলেন")
        }
        // Any kind other than the four named here, including an unexpected value, is rendered as
        // an answered incoming call with its duration.
        return when (HubCalls.kind(c)) {
            "missed" -> if (vid) line("Missed video call — not answered", "মিসড ভিডিও কল — ধরা হয়নি")
                else line("Missed call — not answered", "মিসড কল — ধরা হয়নি")
            "noanswer" -> "$dir · " + line("not answered", "ধরেননি")
            // still going, so no duration yet
            "live" -> if (vid) line("Video call in progress", "ভিডিও কল চলছে")
                else line("Call in progress", "কল চলছে")
            "out" -> "$dir · " + dur(c.durationSec)
            else -> (if (vid) line("Incoming video call", "ভিডিও কল এসেছিল")
                else line("Incoming call", "কল এসেছিল")) + " · " +
                (if (c.bySelf) line("answered", "ধরেছেন") else line("$who answered", "$who ধরেছেন")) +
                " · " + dur(c.durationSec)
        }
    }
}
