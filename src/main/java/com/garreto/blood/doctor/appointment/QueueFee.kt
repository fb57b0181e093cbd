package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.Rules
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.pay.PayText

import java.util.Calendar
import java.util.TimeZone

/**
 * The fee kind of a queue row: the words it carries, the options
 * the doctor can pick from, and the sentences that explain why a
 * kind applies. A first visit, or a revisit past the chamber's
 * `againDays`, is NEW; a revisit inside it is AGAIN.
 */
object QueueFee {

    const val NEW = "new"
    const val AGAIN = "again"
    const val AUTO = "auto"   // let the rule decide -- the default

    private fun shortWord(kind: String): String =
        if (kind == AGAIN) tr("Again", "আবার") else tr("New", "নতুন")

    private fun shortWordEn(kind: String): String =
        if (kind == AGAIN) "again" else "new"

    /** True when the chamber has both a return fee and a return
     *  window in days. */
    fun hasRevisit(c: QueueChamber): Boolean =
        c.feeAgain != null && c.againDays != null

    /** The fee shown beside an option; a missing return fee falls
     *  back to the new-patient fee. */
    fun optionFee(c: QueueChamber, kind: String): Double? =
        if (kind == AGAIN) (c.feeAgain ?: c.feeNew) else c.feeNew

    /** The kind the doctor picked, or AUTO when none was picked. */
    fun picked(r: QueueRow): String =
        if (r.feeKindSet) (r.feeKind ?: AUTO) else AUTO

    fun money(v: Double): String = PayText.money(v)

    fun kindWord(kind: String): String =
        if (kind == AGAIN) tr("Came again", "আবার এসেছেন")
        else tr("New patient", "নতুন রোগী")

    /** The kind's word and, when known, its fee after a dash. */
    fun option(kind: String, fee: Double?): String =
        kindWord(kind) + (fee?.let { " — ${money(it)}" } ?: "")

    /** Compact kind and fee, for the row. */
    fun tag(r: QueueRow): String =
        shortWord(r.feeKind ?: NEW) + (r.fee?.let { " · ${money(it)}" } ?: "")

    /** One-line label for the button that opens the fee choice. */
    fun tagLabel(r: QueueRow): String {
        val k = r.feeKind ?: NEW
        val f = r.fee?.let { ", ${money(it)}" } ?: ""
        return tr("Fee: ${shortWordEn(k)}$f — choose",
            "ফি: ${shortWord(k)}$f — বেছে নিন")
    }

    /** Day and month, no year, read in UTC. */
    fun dayMonth(msUtc: Long): String {
        // Read in UTC so the same instant gives the same day on any device.
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.timeInMillis = msUtc
        val day = c.get(Calendar.DAY_OF_MONTH)
        // `Calendar.MONTH` is 0-based (0..11), so it indexes the month arrays directly.
        val mon = c.get(Calendar.MONTH)
        return if (isBangla()) "${day.num()} ${Rules.BN_MONTHS[mon]}"
        else "$day ${Rules.EN_MONTHS_FULL[mon]}"
    }

    /** Whole days from `then` to `now`. */
    fun daysBetween(thenMs: Long, nowMs: Long): Int =
        ((nowMs - thenMs) / 86400000L).toInt()

    /** Why the row carries its fee kind, in full sentences: the last
     *  visit, then either the doctor's pick or the `againDays` rule,
     *  quoting the number it compares with. */
    fun explain(r: QueueRow, c: QueueChamber, now: Long): String? {
        if (r.feeKind == null) return null
        val seen = r.lastSeen
        val history = seen?.let {
            // Capped at 0 so a `lastSeen` after `now` reads "0 days ago". Day counts divide and
            // truncate, so 36 hours is 1 day.
            val d = daysBetween(it, now).coerceAtLeast(0)
            tr("Seen on ${dayMonth(it)}, $d days ago.",
                "আগে দেখেছেন ${dayMonth(it)}, ${d.num()} দিন আগে।")
        }

        // A doctor's pick overrides the rule, so no within/past verdict follows.
        if (r.feeKindSet)
            return listOfNotNull(history, pickedSentence()).joinToString(" ")

        // Here `history` is null only when `lastSeen` is null, meaning no earlier visit.
        if (history == null)
            return tr("Not seen before, so the new-patient fee.",
                "আগে দেখা হয\u09bcনি, তাই নতুন রোগীর ফি।")

        val d = c.againDays
        // Without both a return fee and a window there is no rule to quote, so only the last visit
        // is stated.
        if (!hasRevisit(c) || d == null) return history
        // Inclusive: a visit exactly `againDays` ago still gets the return fee. This uses the
        // uncapped day count, so a `lastSeen` after `now` also counts as within. The `!!` holds
        // because `history` is only non-null when `lastSeen` is set.
        val verdict = if (daysBetween(r.lastSeen!!, now) <= d)
            tr("Within $d days, so the return fee.",
                "${d.num()} দিনের মধ্যে, তাই আবার এলে ফি।")
        else
            tr("Past $d days, so the new-patient fee.",
                "${d.num()} দিন পার, তাই নতুন রোগীর ফি।")
        return "$history $verdict"
    }

    private fun pickedSentence(): String =
        tr("You picked the fee.", "ফি আপনি বেছেছেন।")

    /** "Seen before on" and the day and month. */
    fun seenOn(msUtc: Long): String =
        tr("Seen before on ${dayMonth(msUtc)}",
            "আগে দেখেছেন ${dayMonth(msUtc)}")

    /** "fee picked by you". */
    fun pickedByYou(): String = tr("fee picked by you", "ফি আপনি বেছেছেন")

    /** Label for the AUTO choice. */
    fun auto(): String = tr("Let the app decide", "অ্যাপ নিজে ঠিক করুক")

    fun autoSub(c: QueueChamber): String {
        val d = c.againDays
        val f = c.feeAgain
        // The fee is only quoted when both the window and the return fee exist.
        return if (d != null && f != null)
            tr("${money(f)} if again within $d days", "${d.num()} দিনের মধ্যে আবার এলে ${money(f)}")
        else tr("Came again if seen before", "আগে দেখা রোগী হলে আবার এসেছেন")
    }
}
