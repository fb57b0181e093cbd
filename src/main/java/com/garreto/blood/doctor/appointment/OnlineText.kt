/*
 * Supplies the English/Bengali text pairs, picked through tr, that the online appointment screens
 * show for pay states, pay errors and TrxID entry. payLabel maps each PayView to a label, and
 * error maps a ServerError code to advice. trxOk accepts only exactly ten ASCII letters or digits,
 * so "AB12CD34EF" passes, while nine characters or Bengali digits fail.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText

/**
 * Texts shown by the online appointment screens.
 */
object OnlineText {

    /**
     * These three are Bengali only and are not passed through tr.
     */
    const val BKASH_24H = "নতুন নম্বর ২৪ ঘণ্টা পর চালু হবে"
    const val JOIN = "ভিডিও কলে যুক্ত হোন"
    const val WAIT = "সময় হলে এখানে বোতাম আসবে"

    /** Label for a pay state. */
    fun payLabel(v: PayView, shop: Boolean = false): String = when (v) {
        PayView.PAID -> tr("Fee paid", "ফি পরিশোধিত")
        // With shop true, CLAIMED, UNPAID and REJECTED use a second wording; PAID, REFUNDED and
        // NO_FEE ignore the flag.
        PayView.CLAIMED -> if (shop) tr("Check the fee", "ফি যাচাই করুন")
        else tr("Being checked", "যাচাই হচ্ছে")

        PayView.UNPAID -> if (shop) {
            tr("Fee not sent", "ফি পাঠানো হয়নি")
        } else {
            tr("Not sent", "পাঠানো হয়নি")
        }

        PayView.REJECTED -> if (shop) {
            tr("Not received", "পাননি")
        } else {
            tr("Doctor didn't get it", "ডাক্তার পাননি")
        }

        PayView.REFUNDED -> tr("Fee refunded", "ফি ফেরত দেওয়া হয়েছে")
        PayView.NO_FEE -> tr("No fee", "ফি নেই")
    }

    /** User-facing text for an error from a pay action. */
    fun error(e: Throwable): String {
        // Any other Throwable gets an empty code, which matches no branch and falls to the
        // userText fallback.
        val code = (e as? ServerError)?.code ?: ""
        return when {
            // The substring tests ignore case, so a code such as "PAYREF_TAKEN" gets the TrxID
            // message, while "duplicate" must match exactly. This branch is checked before the
            // exact codes.
            code.contains("trx", true) || code.contains("pay_ref", true) ||
                    code.contains("payref", true) || code == "duplicate" -> tr(
                "This TrxID was already used. Check the bKash message and enter the right one.",
                "এই TrxID আগেই ব্যবহার হয়েছে। bKash-এর মেসেজ দেখে সঠিক TrxID দিন।"
            )

            code == "pay_claim_rate" -> tr(
                "Too many tries — try again in an hour.",
                "অনেকবার চেষ্টা হয়েছে — এক ঘণ্টা পরে আবার চেষ্টা করুন।"
            )

            code == "not_online" -> tr(
                "This is not an online appointment.",
                "এটা অনলাইন অ্যাপয়েন্টমেন্ট নয়।"
            )

            code == "no_fee" -> tr(
                "There is no fee for this appointment.",
                "এই অ্যাপয়েন্টমেন্টে ফি নেই।"
            )

            code == "checks_required" -> tr(
                "Tick all three first: TrxID, amount and last 4 digits.",
                "আগে তিনটাতেই টিক দিন: TrxID, টাকার অঙ্ক আর শেষ ৪ সংখ্যা মিলিয়ে।"
            )

            code == "state" -> tr(
                "Can't be done in this state — refresh the list.",
                "এই অবস্থায় করা যায় না — তালিকা রিফ্রেশ করে দেখুন।"
            )

            else -> userText(e, tr("Something went wrong", "সমস্যা হয়েছে"))
        }

    }

    /** Hint on what a TrxID looks like. */
    val TRX_HINT: String
        get() = tr(
            "A bKash TrxID has exactly 10 English letters/digits",
            "bKash-এর TrxID ঠিক ১০ অক্ষরের (ইংরেজি অক্ষর ও সংখ্যা)"
        )

    /** Whether the TrxID is exactly ten English letters/digits. */
    fun trxOk(t: String) = t.matches(Regex("^[A-Za-z0-9]{10}$"))
}
