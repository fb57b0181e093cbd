/*
 * Builds the user-facing booking strings for a chamber, each given in English and Bengali and
 * returned through tr(). Fee amounts go through ChamberClock.taka and ChamberClock.feeShort, and
 * numbers in most Bengali text go through num(). A missing repeat-visit fee or day count is shown
 * as 0. The functions keep no state, so they can be called in any order.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.ChamberClock

// Booking wording in English and Bengali, picked through tr().
internal object BookText {
    fun chips() = listOf(tr("New patient", "নতুন রোগী"),
        tr("Seen before", "আগে দেখিয়েছি"), tr("Showing reports", "রিপোর্ট দেখাব"))

    /**
     * Adds a chip to a note unless the trimmed note already has it as a whole comma-separated
     * part. For example, " cough, New patient " with "New patient" returns the note untrimmed,
     * while "cough" with "Seen before" gives "cough, Seen before".
     */
    fun withChip(note: String, chip: String): String {
        val trimmed = note.trim()
        // An empty or whitespace-only note gives just the chip, with no leading comma.
        if (trimmed.isEmpty()) return chip
        // Split on Latin or Arabic commas to see whether the chip is already in the note
        val parts = trimmed.split(Regex("""[,،]\s*"""))
        return if (parts.contains(chip)) note
        else "$trimmed, $chip"
    }

    /**
     * noFee wins over any fee value. A blank fee gives "", so callers never show a bare "Fee "
     * label.
     */
    fun fee(c: Chamber): String = if (c.noFee) tr("No fee", "ফি নেই")
        else if (c.fee.isBlank()) "" else tr("Fee ", "ফি ") + ChamberClock.feeShort(c)

    fun again(c: Chamber): String {
        val f = ChamberClock.taka(c.feeAgain ?: 0)
        return tr("$f if again", "আবার এলে $f")
    }

    fun againWithin(c: Chamber) = tr("If within ${c.againDays ?: 0} days of the last visit",
        "আগের দেখার ${num(c.againDays ?: 0)} দিনের মধ্যে এলে")

    /**
     * A holdFor above 0 promises a refund for cancelling at least that many hours ahead. Zero or
     * less says a self-cancel is not refunded. amount is inserted exactly as given.
     */
    fun advanceLine(amount: String, holdFor: Int): String = if (holdFor > 0)
        tr("This chamber takes $amount ahead, part of the visit fee — pay it after the doctor " +
            "confirms; at the chamber you pay only the rest. Refunded if the doctor cancels or " +
            "does not come, or if you cancel at least $holdFor hours before.",
            "এই চেম্বারে $amount অগ্রিম, ভিজিট ফি-র অংশ — ডাক্তার নিশ্চিত করলে দেবেন; " +
                "চেম্বারে শুধু বাকিটা। ডাক্তার বাতিল করলে বা না এলে, বা আপনি সময়ের অন্তত " +
                "${num(holdFor)} ঘণ্টা আগে বাতিল করলে ফেরত পাবেন।")
    else tr("This chamber takes $amount ahead, part of the visit fee — pay it after the doctor " +
        "confirms; at the chamber you pay only the rest. Refunded if the doctor cancels or " +
        "does not come; not if you cancel yourself.",
        "এই চেম্বারে $amount অগ্রিম, ভিজিট ফি-র অংশ — ডাক্তার নিশ্চিত করলে দেবেন; " +
            "চেম্বারে শুধু বাকিটা। ডাক্তার বাতিল করলে বা না এলে ফেরত; আপনি নিজে বাতিল করলে ফেরত নয়।")

    fun whichFee(c: Chamber): String {
        // Puts both fees in one sentence. For example, a null feeAgain with againDays 7 shows
        // taka(0) within 7 days.
        val within = "The chamber decides the fee: ${ChamberClock.taka(c.feeAgain ?: 0)} within " +
            "${c.againDays ?: 0} days of the last visit, otherwise " +
            "${ChamberClock.feeShort(c)}."
        val bn = "কোন ফি লাগবে, চেম্বারে ঠিক হবে: আগের দেখার ${num(c.againDays ?: 0)} দিনের মধ্যে " +
            "এলে ${ChamberClock.taka(c.feeAgain ?: 0)}, না হলে ${ChamberClock.feeShort(c)}।"
        return tr(within, bn)
    }

    fun sent() = tr("Request sent. You'll be told when the doctor confirms; with no answer in " +
        "2 days it closes by itself.",
        "অনুরোধ পাঠানো হয়েছে। ডাক্তার নিশ্চিত করলে নোটিফিকেশন পাবেন; ২ দিনে উত্তর না " +
            "এলে অনুরোধ নিজে বন্ধ হবে।")

    fun sentAdvance() = tr("Request sent. Pay the advance after the doctor confirms. With no " +
        "answer in 2 days it closes by itself.",
        "অনুরোধ গেছে। ডাক্তার নিশ্চিত করলে অগ্রিম দিন। ২ দিনে উত্তর না এলে অনুরোধ নিজে বন্ধ হবে।")

    /**
     * Both messages say the request closes after two days without an answer. Only the advance one
     * says to pay after confirmation.
     */
    fun sent(needsAdvance: Boolean) =
        if (needsAdvance) sentAdvance() else sent()
}
