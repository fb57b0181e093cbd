package com.garreto.blood.rx

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/**
 * Shop-side order notices: delivery line formatting and the
 * "we're closed" notices.
 */
object DeliveryText {
    /**
     * Delivery line: the fee and the free-over threshold, joined
     * with a dot; blank parts are left out.
     */
    fun delivery(fee: String, freeOver: Int?): String {
        // A blank fee or a null threshold becomes "" and is filtered out below, so neither leaves
        // a stray label or separator. Example: fee "30", freeOver 500 gives "Delivery: 30 · free
        // over Tk 500".
        val parts = listOf(
            if (fee.isBlank()) "" else
                tr("Delivery: ", "ডেলিভারি: ") + fee,
            freeOver?.let {
                tr(
                    "free over Tk $it",
                    "৳${num(it)}-এর বেশিতে ফ্রি",
                )
            } ?: "",
        ).filter { it.isNotBlank() }
        // With both parts dropped the list is empty and this returns "", not a lone separator.
        return parts.joinToString(" · ")
    }

    /** Notice for a pause lasting until [untilAt]; null once that
     *  time is no longer ahead of [now]. */
    fun paused(untilAt: Long, now: Long = System.currentTimeMillis()):
        String? {
        // An end time equal to now counts as passed, so a pause ending this very millisecond gives
        // no notice.
        if (untilAt <= now) return null
        // The day comes from untilAt alone, so the notice names the reopening day, not how long is
        // left.
        val day = com.garreto.blood.core.Rules.formatDayDhaka(untilAt)
        return tr(
            "Closed for some days — opens $day",
            "কয়েক দিন বন্ধ — $day খুলবে",
        )
    }

    /** The free-delivery sentence for orders over [freeOver]. */
    fun freeNow(freeOver: Int): String =
        tr(
            "Over Tk $freeOver: free delivery — no charge added",
            "৳${num(freeOver)}-এর বেশির অর্ডারে ডেলিভারি ফ্রি — চার্জ বসেনি",
        )

    /** Notice that home delivery is off and saving turns it on. */
    fun deliveryOff(): String = tr(
        "Home delivery is off, so no online orders come. " +
            "Saving turns it on.",
        "বাসায় ডেলিভারি বন্ধ, তাই অনলাইন অর্ডার আসে না। " +
            "সেভ করলে চালু হবে।",
    )

    /**
     * Delivery-charge field hint: only the amount, plus the
     * free-over threshold when there is one.
     */
    fun feeHint(freeOver: Int?): String =
        if (freeOver != null)
            /**
             * The hint names the threshold only when one is set; otherwise it points extra wording
             * to the note.
             */
            tr(
                "Only the amount, e.g. 30. Orders over Tk " +
                    "$freeOver: no charge (your shop's details).",
                "শুধু অঙ্ক, যেমন ৩০। ৳${num(freeOver)}-এর " +
                    "বেশির অর্ডারে চার্জ বসে না (দোকানের তথ্যে)।",
            )
        else tr(
            "Only the amount, e.g. 30 — it goes on the receipt. " +
                "Write the rest in the note.",
            "শুধু অঙ্ক, যেমন ৩০ — রসিদে এটাই বসে। বাকি কথা " +
                "নোটে লিখুন।",
        )

    /** The field name itself: just the charge, nothing else. */
    fun feeLabel(): String = tr(
        "Delivery charge (Tk)",
        "ডেলিভারি চার্জ (টাকা)",
    )

    /** Notice while the shop is closed: the order is seen when
     *  it opens. */
    fun closedNow(): String = tr(
        "Closed now — the shop sees your order when it opens",
        "এখন বন্ধ — দোকান খুললে অর্ডার দেখবে",
    )
}
