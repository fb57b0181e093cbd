/*
 * Builds the short labels of the Home call-log strip, each function passing an English text and a
 * Bangla text to tr, with counts and caller-supplied strings placed into both. The functions share
 * no state and can be called in any order. Only busiest does any arithmetic, working out the hour
 * that follows a given start hour.
 */
package com.garreto.blood.work.report

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.HomeWhen

/** Bangla-aware short labels for the Home call-log strip. */
object HomeLogText {
    fun first() = tr("First time", "প্রথমবার")
    fun before() = tr("Called before", "আগেও করেছেন")
    fun times(n: Int) = tr("$n times", num(n) + " বার")
    fun calls() = tr("Calls from the app", "অ্যাপ থেকে ফোন")
    fun callers() = tr("People who called", "কতজন ফোন করেছেন")
    fun more() = tr("See more", "আরও দেখুন")
    fun noRating() = tr("No ratings yet", "এখনো কোনো রেটিং নেই")
    fun served(n: Int) = tr("$n said they got the service", num(n) + " জন বলেছেন “সেবা পেয়েছি”")
    fun noServed() = tr("Nobody has said “I got the service” yet", "এখনো কেউ “সেবা পেয়েছি” বলেননি")
    fun safety() = tr("Report a safety problem", "নিরাপত্তার সমস্যা জানান")
    fun cameOnline() = tr("Came online", "অনলাইনে এসেছে")
    fun backOnline() = tr("Given back online", "অনলাইনে ফেরত")
    /**
     * Both a and b are inserted as given, so the caller formats the two call times before calling.
     */
    fun firstLast(a: String, b: String) = tr("First call $a · last call $b", "প্রথম ফোন $a · শেষ ফোন $b")
    fun nobodyCalled() = tr("Nobody called in this period", "এই সময়ে কেউ ফোন করেননি")
    fun noName() = tr("No name", "নাম নেই")
    fun moneyDaily() = tr("Money received, day by day", "দিনে দিনে টাকা এসেছে")
    fun daily() = tr("Calls, day by day", "দিনে দিনে ফোন")
    fun hours() = tr("Calls by the hour of the day", "দিনের কোন ঘণ্টায় বেশি ফোন")
    fun busiest(start: Int): String {
        // The hour after start, wrapping at midnight: start 9 gives 10, and start 23 gives 0.
        val h = (start + 1) % 24
        // The Bangla form ends on a 12-hour clock number.
        val u = (h % 12).let { if (it == 0) 12 else it }
        // Example: start 12 gives h 13 and u 1, so the Bangla text ends on 1; start 23 gives h 0
        // and u 12.
        return tr("Most at ${HomeWhen.time(start, 0)} to ${HomeWhen.time(h, 0)}", "সবচেয়ে বেশি ${HomeWhen.time(start, 0)} থেকে ${num(u)}টায়")
    }
    /**
     * The English form is s unchanged; only the Bangla form adds a suffix.
     */
    fun people(s: String) = tr(s, s + " জন")
    /** Heading for the calls of a single day. */
    fun oneDay(s: String) = tr("Called on $s", s + "-এ ফোন")
}
