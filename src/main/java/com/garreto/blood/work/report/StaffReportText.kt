/*
 * Holds the fixed staff-report wording. Each function passes an English text and a Bangla text to
 * tr. Counts are inserted into the Bangla side through num. workTime is the only function with
 * logic: it splits a minute count into hours and minutes and drops whichever part reads as empty.
 */
package com.garreto.blood.work.report

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/**
 * The staff-report wording.
 */
object StaffReportText {

    fun byPerson() = tr("By person", "কর্মী ধরে")
    fun days(n: Int) = tr("$n day(s)", "${num("$n")} দিন")

    /**
     * A blank name leaves only the label. Otherwise " · name" is appended, so "Till 2" gives "Shop
     * device · Till 2".
     */
    fun device(name: String): String =
        tr("Shop device", "দোকানের যন্ত্র") + if (name.isBlank()) "" else " · $name"

    fun kept() = tr("Kept for 90 days.", "৯০ দিন থাকে।")
    fun login(n: Int) = tr("Own login · $n acts", "নিজের লগইন · ${num("$n")}টা কাজ")
    fun more() = tr(
        "Only the newest are shown; pick a shorter time to see the rest.",
        "শুধু নতুনগুলো দেখানো হলো; বাকিগুলো দেখতে সময় কমিয়ে দিন।",
    )

    fun myDay() = tr("My work today", "আমার আজকের কাজ")
    /** Wording for a lab. */
    fun myDayNote() =
        tr("Only your own work today, in this lab.", "শুধু আপনার নিজের আজকের কাজ, এই ল্যাবে।")

    /** The pharmacy variant of `myDayNote`. */
    fun myDayNotePharmacy() =
        tr("Only your own work today, in this shop.", "শুধু আপনার নিজের আজকের কাজ, এই দোকানে।")

    fun none() = tr("Nobody worked in this period", "এই সময়ে কেউ কাজ করেননি")

    fun onDevice(t: String) = tr("Shop device $t", "দোকানের যন্ত্রে $t")

    fun onLogin(t: String) = tr("Own login $t", "নিজের লগইনে $t")
    fun open() = tr("Working now", "এখন কাজ করছেন")
    fun shifts() = tr("Who worked when", "কে কখন কাজ করলেন")

    /** Formats a count of minutes as hours and minutes. */
    fun workTime(totalMinutes: Long): String {
        // Negative totals are clamped, so they print as "0 min".
        val totalMin = totalMinutes.coerceAtLeast(0L)
        val hours = totalMin / 60
        val minutes = totalMin % 60
        // 59 gives "59 min", 60 gives "1 h" because zero minutes are dropped, and 125 gives "2 h 5
        // min".
        return when {
            hours == 0L -> tr("$minutes min", "${num("$minutes")} মিনিট")
            minutes > 0 -> tr("$hours h $minutes min", "${num("$hours")} ঘণ্টা ${num("$minutes")} মিনিট")
            else -> tr("$hours h", "${num("$hours")} ঘণ্টা")
        }
    }

    fun you() = tr("You", "আপনি")
}
