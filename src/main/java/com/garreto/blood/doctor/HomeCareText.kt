package com.garreto.blood.doctor

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.listings.Listing

/** Home-care strings, in English and Bangla. */
object HomeCareText {

    /**
     * Matched case-sensitively, so "Tk" or "TAKA" does not count and such a fee still gets the
     * "Fee: " prefix.
     */
    private val MONEY_WORD = Regex("""টাকা|৳|\btk\b|\btaka\b""")

    /** "No fee", a plain number as a fee amount, or the text itself — prefixed with "Fee: "
     *  unless it already names the currency. Null when no fee was given. */
    fun fee(noFee: Boolean, fee: String): String? {
        // The no-fee flag wins over any text in fee.
        if (noFee) return tr("No fee", "ফি নেই")
        val t = fee.trim()
        if (t.isEmpty()) return null
        // For example "১,৫০০" becomes "1500".
        val digits = t.map { if (it.code in 0x09E6..0x09EF) (it.code - 0x09E6 + '0'.code).toChar() else it }
            .joinToString("").replace(",", "")
        // Bangla digits are read as ASCII ones and commas are ignored; only an all-digit fee is a plain amount.
        if (digits.all { it.isDigit() }) {
            // A fee made only of commas, or too long for a Long, comes out as an amount of 0.
            return Listing.feeAmount(digits.toLongOrNull() ?: 0L)
        }
        return if (MONEY_WORD.containsMatchIn(t)) num(t) else tr("Fee: ", "ফি: ") + num(t)
    }

    fun reg(hint: String) = tr("Registration $hint", "নিবন্ধন $hint")
    fun safety() = tr(
        "Keep an adult at home during the visit. Check that the person matches the photo and the registration.",
        "সেবার সময় বাসায় একজন প্রাপ্তবয়স্ক রাখুন। মিলিয়ে নিন মানুষটা ছবির আর নিবন্ধনের সাথে মেলে।",
    )
    fun safetyButton() = tr("Report a safety problem", "নিরাপত্তার সমস্যা জানান")
    fun safetyTip() = tr("Tell someone where you are going.", "কোথায় যাচ্ছেন কাউকে জানিয়ে রাখুন।")
    fun sent() = tr("Sent. An admin will review it.", "পাঠানো হয়েছে। অ্যাডমিন দেখবেন।")
    fun served() = tr("I got the service", "সেবা পেয়েছি")
    fun verified() = tr("Verified", "যাচাই করা")
    fun verifiedOn(millis: Long) =
        tr("Verified on ", "যাচাই হয়েছে ") + Rules.formatDayDhaka(millis)
    fun loginToCall() = tr("Log in to see the number and call", "নম্বর দেখতে আর ফোন করতে লগইন করুন")
    fun feeLabel() = tr("Fee you paid (taka)", "কত টাকা ফি দিয়েছেন")
    fun reasonLabel() = tr("What happened?", "কী হয়েছে?")
}
