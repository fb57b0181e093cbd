/*
 * Maps the stored English ids for invoice kinds, payment methods, visit types, periods, void
 * reasons and ambulance fees to translated labels and icons through tr. Most mappers return the
 * code unchanged when they do not recognise it.
 */
package com.garreto.blood.invoice

import com.garreto.blood.R
import com.garreto.blood.core.tr

// Display + option lists. Values are the stored ids.
object InvoiceKinds {
    /**
     * Each id here has its own branch in both icon and label.
     */
    val ALL = listOf("pharmacy", "lab", "chamber", "ambulance", "home")
    /**
     * Every method except other has its own label, so other and any unknown code both show as
     * Other.
     */
    val METHODS = listOf("cash", "bkash", "nagad", "card", "other")
    val VISITS = listOf("new", "followup", "report")
    /**
     * Only today, 7d and 30d have their own branches in period, so month and any unknown value
     * both display as This month.
     */
    val PERIODS = listOf("today", "7d", "30d", "month")

    /**
     * Each code here has a branch in voidReason, and wrong_item reads differently when the kind is
     * pharmacy.
     */
    val VOID_REASONS = listOf(
        "wrong_item", "returned", "wrong_price", "duplicate", "other",
    )

    // Stored codes stay English; only the display is translated.
    fun voidReason(code: String, kind: String = ""): String = when (code) {
        "wrong_item" -> if (kind == "pharmacy") tr("Wrong item", "ভুল পণ্য")
            else tr("Wrong item / service", "ভুল পণ্য/সেবা")
        "returned" -> tr("Customer returned it", "ক্রেতা ফেরত দিয়েছেন")
        "wrong_price" -> tr("Wrong price", "ভুল দাম")
        "duplicate" -> tr("Same receipt twice", "একই রসিদ দুবার")
        "other" -> tr("Other", "অন্যান্য")
        else -> code
    }

    // Ambulance extra fee codes; labels are translated for display.
    val AMB_EXTRAS = listOf("oxygen", "icu", "night", "other")

    /**
     * Takes both AMB_EXTRAS codes and free-text labels, so a typed label that equals a code is
     * shown translated.
     */
    fun feeLabel(label: String): String =
        when (label) {
            "oxygen" -> tr("Oxygen", "অক্সিজেন")
            "icu" -> tr("ICU support", "আইসিইউ")
            "night" -> tr("Night", "রাতের ভাড়া")
            "other" -> tr("Other", "অন্যান্য")
            else -> label // free text label shown as typed
        }

    /**
     * An unknown kind gets the payments icon instead of failing.
     */
    fun icon(kind: String): Int = when (kind) {
        "pharmacy" -> R.drawable.ic_medication
        "lab" -> R.drawable.ic_local_hospital
        "home" -> R.drawable.ic_home_health
        "chamber" -> R.drawable.ic_stethoscope
        "ambulance" -> R.drawable.ic_ambulance
        else -> R.drawable.ic_payments
    }
    fun label(kind: String): String = when (kind) {
        "pharmacy" -> tr("Pharmacy", "ফার্মেসি")
        "lab" -> tr("Lab", "ল্যাব")
        "home" -> tr("Home care", "বাসায় সেবা")
        "chamber" -> tr("Doctor's fee", "ডাক্তারের ফি")
        "ambulance" -> tr("Ambulance", "অ্যাম্বুলেন্স")
        else -> kind
    }
    fun method(m: String): String = when (m) {
        "cash" -> tr("Cash", "নগদ")
        "bkash" -> tr("bKash", "বিকাশ")
        "nagad" -> tr("Nagad", "নগদ (মোবাইল)")
        "card" -> tr("Card", "কার্ড")
        else -> tr("Other", "অন্যান্য")
    }
    fun visit(v: String): String = when (v) {
        "followup" -> tr("Follow-up", "আবার দেখানো")
        "report" -> tr("Showing reports", "রিপোর্ট দেখানো")
        "new" -> tr("New patient", "নতুন রোগী")
        else -> v
    }
    fun period(p: String): String = when (p) {
        "today" -> tr("Today", "আজ"); "7d" -> tr("7 days", "৭ দিন")
        "30d" -> tr("30 days", "৩০ দিন"); else -> tr("This month", "এই মাস")
    }

    // Upper limit for ambulance "other" fees.
    const val AMB_OTHER_MAX = 500.0
}
