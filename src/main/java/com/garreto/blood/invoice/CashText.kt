/*
 * Builds the labels and messages for the cash count and end-of-shift screens, passing each English
 * and Bangla pair to tr. Amounts go through InvoiceText.money with the current isBangla() flag, so
 * figures follow the same language choice as the words. The difference text is chosen from
 * CashMath.kind rather than from the sign of the value here.
 */
package com.garreto.blood.invoice

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import kotlin.math.abs

/**
 * Strings for the cash count and end-of-shift screens, in English and Bangla.
 */
object CashText {
    fun card() = tr("Cash count", "ক্যাশ গোনা")
    fun countNow() = tr("Count the cash", "ক্যাশ গুনুন")
    fun counted() = tr("Counted in the drawer", "ড্রয়ারে গুনে কত")
    fun countedNeeded() = tr("Write the cash you counted", "গুনে কত পেলেন লিখুন")
    fun inBook() = tr("Cash in the book", "খাতায় নগদ")
    /**
     * The cash-back part is appended only when cashCollected is above 0.004, so a value such as
     * 0.003 leaves the line ending after the sale count. The English count is shown raw in
     * parentheses, while the Bangla one goes through num and gets the টা suffix.
     */
    fun flows(sales: Double, cashSales: Int, cashCollected: Double) = buildString {
        append(tr("Cash in ", "নগদ এসেছে ") +
            InvoiceText.money(sales, isBangla()) + tr(" ($cashSales)", " (${num(cashSales)}টা)"))
        if (cashCollected > 0.004)
            append(tr(" · cash back ", " · ফেরত গেছে ") +
                InvoiceText.money(cashCollected, isBangla()))
    }
    fun bookCounted(book: Double, counted: Double) =
        tr("Book ", "খাতায় ") + InvoiceText.money(book, isBangla()) +
            tr(" · counted ", " · গুনে ") + InvoiceText.money(counted, isBangla())
    fun diffLabel() = tr("Difference", "কম-বেশি")
    /**
     * The when must cover every CashMath.Diff constant, so adding a constant means adding a branch
     * here. SHORT prints abs(delta), so a delta of -50 gives "Short " and the money text for 50.
     * OVER prints delta as it is.
     */
    fun diff(delta: Double): String = when (CashMath.kind(delta)) {
        CashMath.Diff.MATCH -> tr("Matches", "মিলেছে")
        CashMath.Diff.SHORT -> tr("Short ", "কম ") + InvoiceText.money(abs(delta), isBangla())
        CashMath.Diff.OVER -> tr("Over ", "বেশি ") + InvoiceText.money(delta, isBangla())
    }
    fun note() = tr("Note (optional)", "নোট (ঐচ্ছিক)")
    fun save() = tr("Save", "সেভ করুন")
    fun saved() = tr("Count saved", "গোনা সেভ হয়েছে")
    fun offline() = tr("Offline", "অফলাইনে")

    fun opening() = tr("Opening cash (optional)", "শুরুর টাকা (ঐচ্ছিক)")
    fun openingHelp() = tr("What was in the drawer at the start", "শুরুতে ড্রয়ারে যা ছিল")

    // — the lock —
    fun lock() = tr("Lock", "লক করুন")
    fun myDay() = tr("My day", "আমার আজ")
    fun shiftTitle() = tr("End shift", "শিফট শেষ")
    fun shiftButton() = tr("End shift — count the cash", "শিফট শেষ — ক্যাশ গুনুন")
    fun shiftFrom(time: String) = tr("Your shift: from $time to now",
                                     "আপনার শিফট: $time থেকে এখন")
    fun daySoFar() = tr("Today so far", "আজকের দিন, এখন পর্যন্ত")
    fun owner() = tr("Owner", "মালিক")
    fun yesterday() = tr("Yesterday's counts", "গতকালের গোনা")
    fun today() = tr("Today's counts", "আজকের গোনা")
    fun none() = tr("Nobody has counted the cash yet", "এখনো কেউ ক্যাশ গোনেননি")
    /**
     * Only the exact string "day" gives the Day label. Any other value, including an empty string
     * or a different case, gives Shift.
     */
    fun scope(s: String) =
        if (s == "day") tr("Day", "দিন") else tr("Shift", "শিফট")
}
