/*
 * Builds the display text for listing ratings: averages, counts, rating aspects, owner-reply
 * controls and the report dialog. Nearly every function hands tr an English string and a Bangla
 * string, and the Bangla side routes numbers through num. The object holds no mutable state, so
 * its functions can be called in any order.
 */
package com.garreto.blood.listings

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText
import java.util.Locale

/* English and Bangla copy for ratings, comments and owner replies. */
object RatingWords {
    /**
     * Formatting with Locale.US keeps a dot as the decimal mark on any device, and one decimal
     * place turns 3.96 into "4.0" before num sees it.
     */
    fun avg(v: Double): String = num(String.format(Locale.US, "%.1f", v))

    /**
     * When whole is true, toInt truncates, so 4.9 reads "4 of 5 stars". Otherwise the English text
     * formats the value itself, while the Bangla text goes through avg.
     */
    fun ofFive(v: Double, whole: Boolean): String = if (whole)
        tr("${v.toInt()} of 5 stars", "৫-এর মধ্যে ${num(v.toInt())} তারা")
    else tr("${String.format(Locale.US, "%.1f", v)} of 5 stars", "৫-এর মধ্যে ${avg(v)} তারা")

    /**
     * The English singular form is used only when n is exactly 1, so 0 reads "0 comments". The
     * Bangla text has one form for every n.
     */
    fun commentCount(n: Int): String =
        tr(if (n == 1) "1 comment" else "$n comments", "${num(n)}টা মন্তব্য")

    fun ratedBy(n: Int): String =
        tr(if (n == 1) "1 rating" else "$n ratings", "${num(n)} জন রেটিং দিয়েছেন")

    fun stars(n: Int): String = tr(if (n == 1) "1 star" else "$n stars", "${num(n)} তারা")

    /**
     * No language choice is made here, so count(2, 5) joins num(2) and num(5) with a slash.
     */
    fun count(done: Int, total: Int): String =
        "${num(done)}/${num(total)}"

    /**
     * The English text shows n unchanged, while the Bangla text passes it through num.
     */
    fun yourRating(n: Int): String = tr("Your rating ★$n", "আপনার রেটিং ★${num(n)}")
    fun yourReply(): String = tr("Your reply", "আপনার উত্তর")

    /**
     * These keys match the branches of aspect below.
     */
    val ASPECTS: List<String> = listOf("behaviour", "price", "delivery")

    /**
     * Any key other than "behaviour" or "price", including a misspelled one, falls through to the
     * Delivery label.
     */
    fun aspect(k: String): String = when (k) {
        "behaviour" -> tr("Behaviour", "ব্যবহার")
        "price" -> tr("Price", "দাম")
        else -> tr("Delivery", "ডেলিভারি")
    }

    fun privacy(): String = tr(
        "Nobody sees who rated — not you either. Each comment shows only its month.",
        "কে রেটিং দিয়েছেন, তা কেউ দেখেন না — আপনিও না। প্রতিটা মন্তব্যের শুধু মাস দেখা যায়।",
    )
    fun rate(): String = tr("Rate", "রেটিং দিন")
    fun onlyOwner(): String = tr("Only the owner can reply.", "শুধু মালিক উত্তর দিতে পারেন।")
    fun reply(): String = tr("Reply", "উত্তর দিন")
    fun replyHint(): String = tr("Everyone sees it · No phone numbers", "সবাই দেখবেন · ফোন নম্বর লেখা যাবে না")
    fun ownerFooter(): String = tr(
        "Each comment has one reply from you, and everyone sees it. You can change or delete it later.",
        "প্রতিটা মন্তব্যে আপনার একটাই উত্তর থাকে, সবাই দেখেন। পরে বদলাতে বা মুছতে পারবেন।",
    )
    fun send(): String = tr("Send reply", "উত্তর পাঠান")
    fun change(): String = tr("Change", "বদলান")
    fun delete(): String = tr("Delete", "মুছুন")
    fun deleteTitle(): String = tr("Delete this reply?", "উত্তরটা মুছবেন?")
    fun deleteText(): String = tr(
        "Patients won't see it any more. The comment stays; you can reply again later.",
        "মুছলে রোগীরা আর দেখবেন না। মন্তব্যটা থেকে যাবে, পরে চাইলে নতুন করে উত্তর দিতে পারবেন।",
    )
    fun sent(): String = tr("Reply sent", "উত্তর পাঠানো হয়েছে")
    fun deleted(): String = tr("Reply deleted", "উত্তর মোছা হয়েছে")

    fun comments(): String = tr("Comments", "মন্তব্য")
    fun ratings(): String = tr("Ratings", "রেটিং")
    /**
     * The kind is compared as an exact string, and an unknown kind gets the generic provider
     * wording. reportLabel uses the same keys, so a new kind needs a branch in both functions.
     */
    fun replyLabel(kind: String): String = when (kind) {
        "pharmacy" -> tr("Pharmacy's reply", "ফার্মেসির উত্তর")
        "lab" -> tr("Lab's reply", "ল্যাবের উত্তর")
        "bloodbank" -> tr("Blood bank's reply", "ব্লাড ব্যাংকের উত্তর")
        "ambulance" -> tr("Ambulance's reply", "অ্যাম্বুলেন্সের উত্তর")
        else -> tr("Provider's reply", "সেবাদাতার উত্তর")
    }

    fun reportLabel(kind: String): String = when (kind) {
        "pharmacy" -> tr("Report the pharmacy's reply", "ফার্মেসির উত্তরটা রিপোর্ট করুন")
        "lab" -> tr("Report the lab's reply", "ল্যাবের উত্তরটা রিপোর্ট করুন")
        "bloodbank" -> tr("Report the blood bank's reply", "ব্লাড ব্যাংকের উত্তরটা রিপোর্ট করুন")
        "ambulance" -> tr("Report the ambulance's reply", "অ্যাম্বুলেন্সের উত্তরটা রিপোর্ট করুন")
        else -> tr("Report the provider's reply", "সেবাদাতার উত্তরটা রিপোর্ট করুন")
    }
    fun more(): String = tr("More comments", "আরও মন্তব্য")
    fun report(): String = tr("Report", "রিপোর্ট")
    fun loginToReport(): String = tr("Log in to report", "রিপোর্ট করতে লগইন করুন")
    fun noNames(): String = tr("No names shown, only the month", "কারও নাম দেখানো হয় না, শুধু মাস")
    /**
     * The English text shows n unchanged, while the Bangla text passes it through num.
     */
    fun seeAll(n: Int): String = tr("See all comments ($n)", "সব মন্তব্য দেখুন (${num(n)})")
    fun noRatings(): String = tr("No ratings yet", "এখনো কোনো রেটিং নেই")
    fun reportTitle(): String = tr("Report this reply?", "উত্তরটা রিপোর্ট করবেন?")
    fun reportText(): String = tr(
        "If it is rude or wrong, the Veyra team will remove it. The business won't know who reported it.",
        "খারাপ বা ভুল কথা থাকলে Veyra টিম দেখে সরিয়ে দেবে। কে রিপোর্ট করেছেন, ব্যবসা জানবে না।",
    )
    fun reportYes(): String = tr("Report", "রিপোর্ট করুন")
    fun reported(): String = tr("Reported. An admin will review it.", "রিপোর্ট করা হয়েছে। অ্যাডমিন দেখবেন।")
    fun noComments(): String = tr("No comments yet", "এখনো কোনো মন্তব্য নেই")
    fun whatHappened(): String = tr("What happened", "কী হয়েছে")
    fun keep(): String = tr("No, keep it", "না, থাক")
    fun cancel(): String = tr("Cancel", "বাতিল")
    /**
     * The ym string goes to InvoiceText.monthLabel unchanged, together with whatever isBangla()
     * returns at the moment of the call.
     */
    fun month(ym: String): String = InvoiceText.monthLabel(ym, isBangla())
}
