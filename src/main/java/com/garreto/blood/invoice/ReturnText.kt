package com.garreto.blood.invoice

import com.garreto.blood.core.tr

/**
 * The return sheet's texts, in English and Bengali.
 */
object ReturnText {
    fun ask() = tr("What came back?", "কী ফেরত এল?")

    fun title() = tr("Returned", "ফেরত")

    /**
     * m is inserted as given, so the caller must format it first.
     */
    fun give(m: String) = tr("Give back $m", "$m ফেরত দিন")
    fun take() = tr("Take back", "ফেরত নিন")

    /**
     * In Bengali this is the same word as title(), though the English differs.
     */
    fun returnIt() = tr("Return", "ফেরত")

    /** How much comes off the due, and the due left after it. */
    fun credit(m: String, left: String) = tr(
        "$m comes off the due — due now $left",
        "বাকি থেকে $m বাদ — এখন বাকি $left",
    )

    fun creditLine(m: String) = tr("off the due $m", "বাকি থেকে বাদ $m")

    fun done() =
        tr("Returned — the medicines are back in stock", "ফেরত নেওয়া হয়েছে — ওষুধ স্টকে ফিরেছে")

    /** The sessions-returned confirmation. */
    fun sessionsDone() =
        tr("Money back for the sessions written", "সেশনের টাকা ফেরত লেখা হয়েছে")

    fun none() =
        tr("Everything on this receipt is already back", "এই রসিদের সব আগেই ফেরত এসেছে")

    /**
     * The quantity is formatted separately per language: false for English, true for Bengali.
     */
    fun left(d: Double) = tr("up to ${InvoiceText.qty(d, false)}", "সর্বোচ্চ ${InvoiceText.qty(d, true)}")
}
