/*
 * Holds the shop's texts about expiry lots, expired stock, expiry warnings and transfers between
 * shops. Each function passes one English and one Bangla version to tr, which picks the text
 * shown. Arguments are already formatted strings, except the day count, and are inserted as given.
 */
package com.garreto.blood.shop.stock

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** Texts for expiry lots and shop transfers, in English and Bangla. */
internal object LotText {
    fun lotHint() = tr(
        "Each purchase is a lot of its month; a sale takes the lot that expires first",
        "প্রতিটা কেনা নিজের মাসের এক লট; বিক্রিতে আগে যেটার মেয়াদ শেষ হবে সেটা যায়",
    )

    fun lots() = tr("Lots", "লট")

    /**
     * good is inserted unchanged into both languages, so the caller must format the quantity
     * first.
     */
    fun expiredAsk(good: String) =
        tr("Expired stock — good stock: $good", "মেয়াদ শেষ মাল — ভালো মাল আছে $good")

    fun expiredPart(w: String) = tr("$w expired", "$w মেয়াদ শেষ")

    /**
     * English uses the raw Long, while Bangla passes it through num first. For example,
     * daysLeft(5) gives "5 days" in English.
     */
    fun daysLeft(l: Long) = tr("$l days", "${num(l)} দিন")

    /**
     * The 60-day window is written into both languages here and again in expTitle, so changing it
     * means editing all four strings.
     */
    fun expNone() = tr(
        "Nothing expires in 60 days",
        "৬০ দিনের মধ্যে কিছুর মেয়াদ শেষ হচ্ছে না",
    )

    fun fixMonth() = tr("Correct the month", "মাস ঠিক করুন")

    fun marked() = tr(
        "Expired — it goes on the owner's list",
        "মেয়াদ শেষ — মালিকের তালিকায় উঠবে",
    )

    fun notCounted() = tr(
        "Count the stock first",
        "আগে গুনে স্টক ঠিক করুন",
    )

    fun soldExpired() = tr("Sold after expiry", "মেয়াদ শেষে বিক্রি")

    fun expiredTotal(tk: String) =
        tr("Expired on the shelf: $tk at cost", "তাকে মেয়াদ শেষ মাল: কেনা দামে $tk")

    fun expTitle() = tr("Expiring in 60 days", "৬০ দিনের মধ্যে মেয়াদ শেষ")

    fun cameFrom(shop: String) = tr("Came from $shop", "$shop থেকে এসেছে")

    fun send() = tr("Send to another shop", "অন্য দোকানে পাঠান")

    fun sendTitle(name: String) = tr("$name — send to another shop", "$name — অন্য দোকানে পাঠান")

    fun sendNote() = tr(
        "It moves at cost with its expiry — not a sale: no receipt, no profit. Online only; the desktop's offline desk learns of it at its next sync.",
        "কেনা দামে, মেয়াদসহ যায় — বিক্রি নয়: রসিদ বা লাভ নেই। শুধু অনলাইনে; ডেস্কটপের অফলাইন ডেস্ক পরের সিঙ্কে জানবে।",
    )

    fun toShop() = tr("To which shop", "কোন দোকানে")

    fun sendShort() = tr("Send", "পাঠান")

    /**
     * sent and sentTo have the same English text and differ only in their Bangla wording.
     */
    fun sent(shop: String) = tr("Sent to $shop", "$shop-এ পাঠানো হয়েছে")

    fun sentTo(shop: String) = tr("Sent to $shop", "$shop-এ পাঠানো")

    fun askTitle() = tr("Sell expired medicine?", "মেয়াদ শেষ ওষুধ বিক্রি করবেন?")

    /**
     * names goes at the front of both sentences unchanged, so any joining of several item names
     * happens before this call.
     */
    fun askText(names: String) = tr(
        "$names: part of it has expired. The sale is marked and the owner sees it.",
        "$names: এর কিছু মেয়াদ শেষ। বিক্রিতে দাগ থাকবে, মালিক দেখবেন।",
    )

    fun sellAnyway() = tr("Sell anyway", "তবু বিক্রি করুন")

    fun batch() = tr("Batch (optional)", "ব্যাচ (ইচ্ছা হলে)")

    fun batchOf(b: String) = tr("batch $b", "ব্যাচ $b")

    fun transfers() = tr("Sent between shops", "দোকানের মধ্যে পাঠানো")

    fun kindOut() = tr("Sent to another shop", "অন্য দোকানে পাঠানো")

    fun kindIn() = tr("Came from another shop", "অন্য দোকান থেকে এসেছে")

    fun noMonth() = tr("Month not known", "মাস জানা নেই")

    fun writeOff() = tr("Write off", "বাদ দিন")

    fun writtenOff() = tr("Written off as expired", "মেয়াদ শেষ হিসেবে বাদ দেওয়া হয়েছে")

    fun notEnough() = tr("Not that much in stock", "স্টকে এত নেই")

    fun cancel() = tr("Cancel", "বাতিল")
}
