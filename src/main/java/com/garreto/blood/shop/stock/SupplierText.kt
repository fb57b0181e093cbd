/*
 * Builds every label, prompt and money line for the supplier and purchase screens by passing an
 * English and a Bangla form to tr, with amounts formatted through PharmacyBooks.taka. For a
 * SupplierMoney, line picks which balance to show and moneyLine turns that pick into text, so both
 * use one threshold. Amounts at or below 0.004 count as zero throughout.
 */
package com.garreto.blood.shop.stock

import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceKinds
import com.garreto.blood.pharmacy.PharmacyBooks

/**
 * Every word the supplier and purchase screens show, in English beside
 * Bangla.
 */
internal object SupplierText {

    fun dueOf(taka: Double): String = tr("Due ", "বাকি ") + PharmacyBooks.taka(taka)
    fun gain(taka: Double): String = tr("gain ", "লাভ ") + PharmacyBooks.taka(taka)
    fun loss(taka: Double): String = tr("loss ", "ক্ষতি ") + PharmacyBooks.taka(taka)

    /**
     * Which balance the row shows. A due wins over an advance.
     */
    fun line(m: SupplierMoney): SupplierText.Line = when {
        // The 0.004 cutoff lets a tiny leftover such as a due of 0.003 fall through to the advance
        // check. Checking due first means due 50 with advance 20 shows only the due.
        m.due > 0.004 -> SupplierText.Line.DUE
        m.advance > 0.004 -> SupplierText.Line.ADVANCE
        else -> SupplierText.Line.NONE
    }

    internal enum class Line { DUE, ADVANCE, NONE }

    /**
     * Takes its choice from line, so changing the thresholds there changes which amount appears
     * here.
     */
    fun moneyLine(m: SupplierMoney): String = when (line(m)) {
        SupplierText.Line.DUE -> tr("Due ", "বাকি ") + PharmacyBooks.taka(m.due)
        SupplierText.Line.ADVANCE -> tr("Advance ", "অগ্রিম ") + PharmacyBooks.taka(m.advance)
        SupplierText.Line.NONE -> tr("Nothing due", "কোনো বাকি নেই")
    }

    /**
     * The returned part is added only above 0.004, so bought 500, paid 300, returned 0 reads as
     * just the bought and paid parts.
     */
    fun sub(m: SupplierMoney): String =
        tr("Bought ", "কেনা ") + PharmacyBooks.taka(m.bought) +
            tr(" · paid ", " · দিয়েছি ") + PharmacyBooks.taka(m.paid) +
            if (m.returned > 0.004) tr(" · returned ", " · ফেরত ") + PharmacyBooks.taka(m.returned) else ""

    fun unlistedTitle(): String = tr("Not on your list, money still open", "তালিকায় নেই, কিন্তু হিসাব খোলা")

    fun bought(): String = tr("Total bought", "মোট কেনা")
    fun paid(): String = tr("Paid", "দিয়েছি")
    fun due(): String = tr("Due", "বাকি")
    fun advance(): String = tr("Advance", "অগ্রিম")
    fun purchases(): String = tr("Purchases", "কেনা")
    fun payments(): String = tr("Payments", "টাকা দেওয়া")
    fun returns(): String = tr("Returns", "মাল ফেরত")

    fun pay(): String = tr("Paid money", "টাকা দিলাম")
    fun giveBack(): String = tr("Return goods", "মাল ফেরত দিন")
    fun delete(): String = tr("Delete", "মুছুন")
    fun cancel(): String = tr("Cancel", "বাতিল")
    fun save(): String = tr("Save", "সেভ করুন")
    fun today(): String = tr("Today", "আজ")
    fun yesterday(): String = tr("Yesterday", "গতকাল")
    fun day(): String = tr("Day", "দিন")
    fun pickDay(): String = tr("Pick a day", "তারিখ বাছুন")

    /**
     * Any other code, including an empty or mistyped one, is labelled Other; the bkash and nagad
     * labels come from InvoiceKinds.
     */
    fun method(m: String): String = when (m) {
        "bkash" -> InvoiceKinds.method("bkash")
        "nagad" -> InvoiceKinds.method("nagad")
        "bank" -> tr("Bank", "ব্যাংক")
        "cash" -> tr("Cash", "নগদ")
        else -> tr("Other", "অন্য")
    }

    fun payDeleteAsk(): String = tr("Delete this payment?", "এই টাকা দেওয়া মুছবেন?")
    fun returnDeleteAsk(): String = tr("Undo this return?", "এই ফেরত বাতিল করবেন?")
    fun returnDeleteNote(): String = tr("The goods go back into stock.", "মাল আবার স্টকে ফিরবে।")
    fun settled(): String = tr("Settled", "শোধ")

    // Returning goods.

    fun credit(): String = tr("Credit from the supplier (optional)", "সাপ্লায়ার কত বাদ দিলেন (ঐচ্ছিক)")
    fun creditHelp(): String = tr("Empty: at the cost price", "খালি রাখলে কেনা দামে")
    fun upTo(n: String): String = tr("up to $n", "সর্বোচ্চ $n")

    fun how(): String = tr("How", "কীভাবে")

    fun amount(): String = tr("Amount (৳)", "টাকা (৳)")
    fun badAmount(): String = tr("Write the amount", "টাকার পরিমাণ লিখুন")

    fun nothingToReturn(): String = tr("Choose what goes back", "কী ফেরত যাবে বেছে নিন")
    fun returned(): String = tr("Goods returned", "মাল ফেরত")
    /**
     * A null loss, or one of 0.004 or less, gives the plain Returned message.
     */
    fun returnedToast(loss: Double?): String =
        if (loss != null && loss > 0.004) tr("Returned · loss ", "ফেরত হয়েছে · ক্ষতি ") + PharmacyBooks.taka(loss)
        else tr("Returned", "ফেরত হয়েছে")

    // Recording.

    fun note(): String = tr("Note (optional)", "নোট (ঐচ্ছিক)")
    fun which(): String = tr("Which purchase", "কোন কেনা থেকে")
    fun saved(): String = tr("Saved", "সেভ হয়েছে")
}
