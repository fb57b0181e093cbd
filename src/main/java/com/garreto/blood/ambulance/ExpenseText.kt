/*
 * Supplies the expense tracker's user-facing strings, each picked between English and Bangla by tr
 * every time it is called. kind maps expense codes to labels and money formats amounts for the
 * current language. kinds combines both over KINDS to summarize a per-kind total map in one line.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText

/** Expense-tracker wording. */
internal object ExpenseText {
    fun today() = tr("Today", "আজ")
    fun yesterday() = tr("Yesterday", "গতকাল")
    fun type() = tr("Kind", "ধরন")
    fun amount() = tr("Amount (৳)", "টাকা (৳)")
    fun note() = tr("Note (optional)", "নোট (ঐচ্ছিক)")
    fun save() = tr("Save", "সেভ করুন")
    fun delete() = tr("Delete", "মুছে ফেলুন")
    fun deleteAsk() = tr("Delete this expense?", "এই খরচ মুছে ফেলবেন?")
    fun day() = tr("Day", "দিন")
    fun pickDay() = tr("Pick a day", "তারিখ বাছুন")
    fun total() = tr("Total spent", "মোট খরচ")
    fun car() = tr("Car", "গাড়ি")
    fun none() = tr(
        "No expenses in this period", "এই সময়ে কোনো খরচ লেখা নেই",
    )
    fun add() = tr("Add an expense", "খরচ লিখুন")
    fun cancel() = tr("Cancel", "বাতিল")
    fun badAmount() = tr("Write the amount", "টাকার পরিমাণ লিখুন")

    /**
     * Any code other than the three listed, including an empty string, is labelled "Other".
     */
    fun kind(k: String): String = when (k) {
        "fuel" -> tr("Fuel", "তেল")
        "repair" -> tr("Repairs", "মেরামত")
        "driver" -> tr("Driver", "চালকের খরচ")
        else -> tr("Other", "অন্য")
    }

    /**
     * isBangla() is read on every call, so the number format follows the language in effect at
     * that moment.
     */
    fun money(v: Double): String = InvoiceText.money(v, isBangla())

    /** Each kind that has spending with its amount, joined with " · ". */
    fun kinds(by: Map<String, Double>): String =
        KINDS.filter { (by[it] ?: 0.0) > 0 }
            .joinToString(" · ") { "${kind(it)} ${money(by.getValue(it))}" }

    /**
     * The 500 appears only inside these two strings and isn't tied to any value in this object.
     */
    fun more() = tr(
        "Showing the first 500 — pick a shorter period",
        "প্রথম ৫০০টা দেখানো হলো — সময় ছোট করুন",
    )

    /**
     * This order sets the order of parts in kinds. Map keys outside this list are never shown, so
     * {"fuel": 200.0, "tolls": 50.0} shows fuel alone.
     */
    val KINDS = listOf("fuel", "repair", "driver", "other")
}
