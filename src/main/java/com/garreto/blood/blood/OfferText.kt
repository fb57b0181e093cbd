/*
 * Supplies the wording for offers on nearby blood requests, such as button labels, status lines,
 * help notes, empty states and answer summaries. Each function passes an English and a Bengali
 * version of a phrase to tr, sometimes filling in a count, time, group or level. A few entries
 * reuse wording from DialogText and ListingText so that shared phrases stay the same everywhere.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.DialogText
import com.garreto.blood.listings.ListingText

object OfferText {
    /**
     * The two labels chosen here are also quoted word for word inside note(), so if either one
     * changes, the matching sentence in note() must change with it.
     */
    fun offer(otp: Boolean): String =
        if (otp) {
            tr("We're finding donors", "আমাদের ডোনার খুঁজছি")
        } else {
            tr("We have it", "আমাদের কাছে আছে")
        }

    fun toldLine(): String =
        tr("Told — they can see your name and number.", "জানিয়েছেন — উনি আপনার নাম আর নম্বর দেখছেন।")

    fun told(): String = tr("Told", "জানিয়েছেন")
    fun toldAgo(ago: String): String = tr("Told $ago", "জানিয়েছেন $ago")
    fun sent(): String = tr("Sent", "জানানো হয়েছে")
    fun takeBack(): String = tr("Take back", "ফিরিয়ে নিন")
    fun takeBackAsk(): String = tr("Take back your answer?", "আপনার সাড়া ফিরিয়ে নেবেন?")
    fun takeBackBody(): String =
        tr("Your card goes from the page of the person who asked.", "যিনি রিকোয়েস্ট দিয়েছেন, তাঁর পাতা থেকে আপনার কার্ড সরে যাবে।")

    /**
     * Reuses the dialog's generic no label, so the option to keep an answer reads the same as
     * other dialogs.
     */
    fun keep(): String = DialogText.no()
    /**
     * When carries is true, the note quotes offer(true)'s label, "We're finding donors"; when it
     * is false, it quotes offer(false)'s "We have it".
     */
    fun note(carries: Boolean): String =
        if (carries) {
            tr(
                "Open blood requests nearby. Press \"We're finding donors\" and the person who asked sees your name and number and calls you if they need to. You never see their number.",
                "কাছের খোলা রক্তের রিকোয়েস্ট। \"আমাদের ডোনার খুঁজছি\" চাপলে যিনি রিকোয়েস্ট দিয়েছেন তিনি আপনার নাম আর নম্বর দেখবেন, দরকার হলে নিজে ফোন করবেন। তাঁর নম্বর আপনি দেখবেন না।"
            )
        } else {
            tr(
                "Open blood requests nearby. Press \"We have it\" and the person who asked sees your name and number and calls you if they need to. You never see their number.",
                "কাছের খোলা রক্তের রিকোয়েস্ট। \"আমাদের কাছে আছে\" চাপলে যিনি রিকোয়েস্ট দিয়েছেন তিনি আপনার নাম আর নম্বর দেখবেন, দরকার হলে নিজে ফোন করবেন। তাঁর নম্বর আপনি দেখবেন না।"
            )
        }

    fun emptyNear(): String =
        tr("No open requests nearby right now.", "এখন কাছে কোনো খোলা রিকোয়েস্ট নেই।")
    fun emptyTold(): String =
        tr("You haven't told anyone yet.", "এখনো কোনো রিকোয়েস্টে জানাননি।")

    /**
     * Only the Bengali text formats n through num(); the English inserts n as it is, so n = 2
     * gives "2 bag(s)".
     */
    fun bags(n: Int): String =
        tr("$n bag(s)", "${n.num()} ব্যাগ")
    fun needed(t: String): String = tr("Needed by: $t", "কবে লাগবে: $t")
    fun pick(): String = tr("Pick a request", "একটা রিকোয়েস্ট বেছে নিন")

    /**
     * The level string goes straight to ListingText.stock, so it must be a value that function
     * accepts.
     */
    fun yourStock(level: String): String =
        tr("Your stock: ", "আপনার স্টক: ") + ListingText.stock(level)

    /**
     * Only the exact string "donors" picks the donor line; any other kind, including "", "Donors"
     * or an unknown value, falls through to the have-the-blood line.
     */
    fun says(kind: String): String =
        if (kind == "donors") {
            tr("Says they're finding donors for you", "জানিয়েছে: আপনার জন্য ডোনার খুঁজছে")
        } else {
            tr("Says they have the blood", "জানিয়েছে: তাদের কাছে রক্ত আছে")
        }

    fun closed(): String = tr("Closed", "বন্ধ হয়েছে")
    fun callToCheck(): String = tr("Call to make sure.", "ফোন করে নিশ্চিত হোন।")
    fun openNow(open: Boolean): String =
        if (open) tr("Open now", "এখন খোলা") else tr("Closed now", "এখন বন্ধ")

    fun answeredTitle(): String = tr("Blood banks that answered", "সাড়া দেওয়া ব্লাড ব্যাংক")
    fun loadFailed(): String = tr("Couldn't load the banks' answers", "ব্লাড ব্যাংকের সাড়া আনা যায়নি")
    fun seeMembers(g: String): String =
        tr("See $g members", "$g গ্রুপের সদস্য দেখুন")
}
