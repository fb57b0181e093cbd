/*
 * Supplies the wording and category lists for a per-place news settings screen, in English or
 * Bangla. A place kind string ("pharmacy", "lab", "chamber", anything else) picks the category
 * keys the screen offers, its intro and note, and part of each category's subtitle. The keys from
 * cats are then passed to label and sub for their text. Any kind other than the three named ones
 * is treated as a vehicle, whose only category is money.
 */
package com.garreto.blood.work.settings

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr

/**
 * News settings wording and categories.
 */
object NewsText {
    /**
     * Category keys: cats returns them, and label and sub compare against them, so renaming one
     * changes every match.
     */
    const val FINDS = "finds"
    const val MONEY = "money"
    const val ORDERS = "orders"
    const val STAFF = "staff"
    const val STOCK = "stock"

    /** Picks the Bangla or English line by the app's language. */
    private fun line(en: String, bn: String): String = if (isBangla()) bn else en

    /**
     * Lists the categories shown for a kind, in display order; for example "lab" with isVendor
     * false gives ORDERS, STOCK, MONEY.
     */
    fun cats(kind: String, isVendor: Boolean = true): List<String> {
        val all = when (kind) {
            "pharmacy" -> listOf(ORDERS, FINDS, STOCK, MONEY, STAFF)
            "lab" -> listOf(ORDERS, STOCK, MONEY, STAFF)
            "chamber" -> listOf("money", STAFF)
            else -> listOf("money")
        }
        // STAFF is dropped only when isVendor is false; every other key is kept whatever the flag
        // is.
        return all.filter { isVendor || it != STAFF }
    }

    /**
     * Any kind other than pharmacy, lab or chamber gets the vehicle text, matching the money-only
     * list from cats.
     */
    fun intro(kind: String): String = if (kind == "pharmacy") {
        tr(
            "Choose which news of this shop rings on your phone. A tap saves it.",
            "এই দোকানের কোন খবর আপনার ফোনে বাজবে, বেছে নিন। চাপলেই রাখা হয়।",
        )
    } else if (kind == "lab") {
        tr(
            "Choose which news of this lab rings on your phone. A tap saves it.",
            "এই ল্যাবের কোন খবর আপনার ফোনে বাজবে, বেছে নিন। চাপলেই রাখা হয়।",
        )
    } else if (kind == "chamber") {
        tr(
            "Choose which chamber news rings on your phone. A tap saves it.",
            "চেম্বারের কোন খবর আপনার ফোনে বাজবে, বেছে নিন। চাপলেই রাখা হয়।",
        )
    } else {
        tr(
            "Choose which vehicles' money news rings on your phone: a patient says they sent the fare, money arrives online, a refund is due, the day's summary. A tap saves it.",
            "কোন গাড়ির টাকার খবর আপনার ফোনে বাজবে, বেছে নিন: রোগী ভাড়া পাঠিয়েছেন বললে, অনলাইনে টাকা এলে, ফেরত বাকি থাকলে, দিনের হিসাব। চাপলেই রাখা হয়।",
        )
    }

    /**
     * Every key not matched above, not just STAFF, falls through to the Staff label.
     */
    fun label(cat: String): String = when (cat) {
        ORDERS -> tr("Orders", "অর্ডার")
        FINDS -> tr("Finder", "ফাইন্ডার")
        MONEY -> tr("Money", "টাকা")
        STOCK -> tr("Stock", "স্টক")
        else -> tr("Staff", "কর্মী") // STAFF
    }

    /**
     * The line about muted news is always shown and joined by one space to a kind-specific line.
     * Chamber and the vehicle default point elsewhere for new booking or call-out news.
     */
    fun note(kind: String): String = tr(
        "Muted news still stays in the notification list (the bell); only your phone won't ring.",
        "বন্ধ রাখলেও খবরটা নোটিফিকেশনের তালিকায় (ঘণ্টার চিহ্নে) থাকবে, শুধু ফোনে বাজবে না।",
    ) + " " + if (kind == "pharmacy") {
        tr(
            "This is for your own phone only, and only for this shop.",
            "এটা শুধু আপনার নিজের ফোনের জন্য, আর শুধু এই দোকানের।",
        )
    } else if (kind == "lab") {
        tr(
            "This is for your own phone only, and only for this lab.",
            "এটা শুধু আপনার নিজের ফোনের জন্য, আর শুধু এই ল্যাবের।",
        )
    } else if (kind == "chamber") {
        tr(
            "New booking news is not here; it is in your own notification settings.",
            "নতুন বুকিংয়ের খবর এখানে নেই, সেটা আপনার নিজের নোটিফিকেশন সেটিংসে।",
        )
    } else {
        tr(
            "New call-out news is not here; it is in your own notification settings.",
            "নতুন ডাকের খবর এখানে নেই, সেটা আপনার নিজের নোটিফিকেশন সেটিংসে।",
        )
    }

    fun off(): String = line("Off — your phone won't ring", "বন্ধ — ফোনে বাজবে না")

    /** The server's own message for a 4xx refusal; a generic line otherwise. */
    fun saveFailed(e: Throwable): String =
        (e as? ServerError)?.takeIf { it.status in 400..499 }?.message?.ifBlank { null }
            ?: tr("Couldn't save. Check your internet.", "সেভ হয়নি, ইন্টারনেট দেখুন।")

    fun retry(): String = tr("Try again", "আবার চেষ্টা করুন")

    fun notLoaded(): String = line("Couldn't load", "আনা যায়নি")

    /**
     * Branches are checked in order, so each lab-specific case must stay above the general case
     * for the same key. A key matching none of the category branches gets the staff-style text.
     */
    fun sub(kind: String, cat: String): String = when {
        cat == ORDERS && kind == "lab" -> line(
            "Online requests and home sample collection news",
            "অনলাইন অনুরোধ আর বাসা থেকে নমুনা নেওয়ার খবর",
        )
        cat == ORDERS -> line(
            "New online orders and patients' answers on orders",
            "নতুন অনলাইন অর্ডার আর অর্ডারে রোগীর উত্তর",
        )
        cat == FINDS ->
            line(
                "Someone is looking for a medicine and asks if your shop has it",
                "কেউ ওষুধ খুঁজছেন, আপনার দোকানে আছে কি না জানতে চান",
            )
        cat == STOCK && kind == "lab" -> line(
            "Lab supplies run low, a lot is near its expiry",
            "ল্যাবের মাল কম হলে, লটের মেয়াদ শেষ হতে চললে",
        )
        cat == STOCK -> line(
            "An item falls to its low mark, a lot is near its expiry",
            "পণ্য কম মার্কে নামলে, লটের মেয়াদ শেষ হতে চললে",
        )
        cat == MONEY ->
            line(
                "A patient says they paid, money arrives online, a refund is due, the day's summary",
                "রোগী টাকা পাঠিয়েছেন বললে, অনলাইনে টাকা এলে, ফেরত বাকি থাকলে, দিনের হিসাব",
            )
        // Reached only when cat is none of ORDERS, FINDS, STOCK or MONEY, so in practice for
        // STAFF.
        kind == "chamber" ->
            line(
                "An assistant voids or takes back a receipt, offline device news",
                "সহকারী রসিদ বাতিল বা ফেরত নিলে, অফলাইন যন্ত্রের খবর",
            )
        else -> line(
            "Staff void or take back a receipt, answer an invitation, shop device news",
            "কর্মী রসিদ বাতিল বা ফেরত নিলে, আমন্ত্রণে উত্তর দিলে, দোকানের যন্ত্রের খবর",
        )
    }

    /** The car's name when it has one; the plate otherwise. */
    fun carTitle(c: NewsCar): String = c.name.ifBlank { c.vehicleNo }

    /** The plate, then what news it is. */
    fun carSub(c: NewsCar): String {
        // With no plate, a capitalised phrase stands alone; otherwise the lower-case phrase
        // follows the plate and a middle dot, for example "X · money news".
        if (c.vehicleNo.isBlank()) return line("Money news", "টাকার খবর")
        return "${c.vehicleNo} · ${line("money news", "টাকার খবর")}"
    }
}
