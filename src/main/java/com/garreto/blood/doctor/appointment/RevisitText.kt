/*
 * Builds the revisit wording for the doctor's screens, passing each English and Bengali pair to
 * tr. rule joins a chamber's again-day window, its again fee formatted by ChamberClock.taka and
 * its regular fee from ChamberClock.feeShort into one sentence.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.ChamberClock

object RevisitText {

    fun daySuffix(): String = tr("days", "দিন")

    fun days(): String = tr("Within how many days", "কত দিনের মধ্যে")

    fun fee(): String = tr("Fee if again", "আবার এলে ফি")

    /**
     * The only difference between the two texts is that the assistant variant also names the
     * assistant as someone who can switch the mark.
     */
    fun queueNote(withAssistant: Boolean): String = when {
        withAssistant -> tr(
            "Each patient in the queue shows “New” or “Again”. If it is wrong, you or your assistant can pick the other.",
            "সিরিয়ালে প্রত্যেক রোগীর পাশে “নতুন” বা “আবার” লেখা থাকবে। ভুল হলে আপনি বা সহকারী অন্যটা বেছে নিতে পারবেন।"
        )
        else -> tr(
            "Each patient in the queue shows “New” or “Again”. If it is wrong, you can pick the other.",
            "সিরিয়ালে প্রত্যেক রোগীর পাশে “নতুন” বা “আবার” লেখা থাকবে। ভুল হলে আপনি অন্যটা বেছে নিতে পারবেন।"
        )
    }

    fun rule(c: Chamber): String {
        // A missing window or fee becomes 0, so the text reads "within 0 days" instead of failing;
        // the Bengali copy passes n through num, while the English uses the raw Int.
        val n = c.againDays ?: 0
        val fee = ChamberClock.taka(c.feeAgain ?: 0)
        val fresh = ChamberClock.feeShort(c)
        val en = "If the same patient comes again within $n days of the last visit, $fee is charged. After $n days, $fresh again."
        val bn = "আগের দেখার ${num(n)} দিনের মধ্যে একই রোগী আবার এলে $fee ধরা হবে। ${num(n)} দিন পার হলে আবার $fresh।"
        return tr(en, bn)
    }
}
