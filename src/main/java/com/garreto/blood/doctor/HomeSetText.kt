/*
 * Supplies the labels and hints for a screen where a provider who visits patients at home sets the
 * visit area, the fee, the online payment choice (none, an advance or the full fee), mobile
 * payment numbers, per-service fees and the refund window. Each function passes tr an English form
 * and a Bangla form of one text; only methodBn's fallback for unknown keys skips tr. The object
 * holds no state, so its functions can be called in any order.
 */
package com.garreto.blood.doctor

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

object HomeSetText {
    fun whenGo(): String = tr("When you go", "কখন যান")
    fun homeCare(): String = tr("Home care", "বাসায় সেবা")
    fun perVisit(): String = tr("Per visit", "প্রতি ভিজিটে")
    fun feeOf(name: String): String = tr("Fee for $name", "$name-এর ফি")
    /**
     * The English form inserts km as it is, while the Bangla form passes it through num first.
     * With km = 5, the English text reads "Within 5 km".
     */
    fun within(km: Int): String = tr("Within $km km", "${num(km)} কিমির মধ্যে")

    fun whereGo(): String = tr("Where you go", "কোন এলাকায় যান")
    fun save(): String = tr("Save", "রাখুন")
    fun saved(): String = tr("Saved", "রাখা হয়েছে")

    fun noneTitle(): String = tr("Don't take online", "অনলাইনে নেব না")
    fun noneSub(): String = tr("You take the money at the visit", "টাকা বাসায় গিয়ে নেবেন")

    fun advanceTitle(): String = tr("Take an advance", "অগ্রিম নেব")
    fun advanceSub(): String = tr("Asked of the patient after you say yes", "“রাজি” বলার পর রোগীর কাছে চাওয়া হবে")
    fun advanceHint(): String = tr("Never more than the total fee", "মোট ফি-র বেশি কখনো চাওয়া হবে না")
    fun advance(): String = tr("Advance", "অগ্রিম")

    fun fullTitle(): String = tr("Take the whole fee first", "পুরো ফি আগে নেব")
    fun fullSub(): String = tr("When every service of the booking has a fee", "যখন বুকিংয়ের সব সেবার ফি লেখা থাকে")

    fun numbers(): String = tr("Numbers you take money on", "টাকা নেওয়ার নম্বর")
    /**
     * Maps the four known method keys to display names. Any other key, such as "card", is returned
     * unchanged and is never passed to tr.
     */
    fun methodBn(m: String): String = when (m) {
        "bkash" -> tr("bKash", "বিকাশ")
        "nagad" -> tr("Nagad", "নগদ (মোবাইল)")
        "upay" -> tr("Upay", "উপায়")
        "rocket" -> tr("Rocket", "রকেট")
        else -> m
    }

    fun addNumber(): String = tr("Add a number", "নম্বর যোগ করুন")
    fun feePerService(): String = tr("Fee per service", "সেবা ধরে ফি")
    fun tickNote(): String = tr("Patients can choose only the services you tick.", "যে সেবায় টিক দেবেন, শুধু সেটাই রোগীরা বেছে নিতে পারবেন।")
    fun nightHint(): String = tr("10 PM – 6 AM", "রাত ১০টা – সকাল ৬টা")
    fun refund(): String = tr("Money back when the patient cancels", "রোগী বাতিল করলে টাকা ফেরত")
    /**
     * Any h of zero or below, such as 0 or -3, gives the no-refund text. With h = 24 the English
     * text is "Up to 24 hours before the visit", and the Bangla form passes the count through num.
     */
    fun refundHours(h: Int): String =
        if (h <= 0) tr("No money back", "ফেরত নেই")
        else tr("Up to $h hours before the visit", "ভিজিটের ${num(h)} ঘণ্টা আগে পর্যন্ত")
    fun online(): String = tr("Money online", "অনলাইনে টাকা")
    fun numberOn(): String = tr("On — patients send to this number", "চালু — রোগীরা এই নম্বরে পাঠান")
    fun numberSoon(): String = tr("On in 24 hours", "২৪ ঘণ্টা পর চালু হবে")
    fun noNumber(): String = tr("No number yet", "এখনো কোনো নম্বর নেই")
    fun notReady(): String = tr("Until a number is on nothing is asked; take the money at the visit.", "নম্বর চালু না হওয়া পর্যন্ত কিছু চাওয়া হবে না, টাকা বাসায় নেবেন।")
    fun feeNote(): String = tr("Changing a fee does not change bookings already made.", "ফি বদলালে আগে আসা বুকিংয়ের ফি বদলাবে না।")
}
