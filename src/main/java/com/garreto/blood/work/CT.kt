/*
 * Builds the English and Bangla text, chosen through tr, for closing, reopening and deleting a
 * pharmacy or lab, for profile changes that wait for review, and for pausing an account. Most
 * functions take a kind string k and use pharmacy wording only when k equals PHARMACY, so any
 * other value gets the lab wording. openLines and accountOpen turn the counts in an OpenWork into
 * sentences, with num formatting the Bangla numbers. Nothing keeps state, so the functions can be
 * called in any order.
 */
package com.garreto.blood.work

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

object CT {

    /**
     * The kind keys; the shown code compares k only with PHARMACY, and lab text is the fallback
     * for every other value.
     */
    const val PHARMACY = "pharmacy"
    const val LAB = "lab"

    fun close(k: String): String =
        if (k == PHARMACY) tr("Close this pharmacy", "ফার্মেসি বন্ধ করুন")
        else tr("Close this lab", "ল্যাব বন্ধ করুন")

    fun closeTitle(k: String): String =
        if (k == PHARMACY) tr("Close your pharmacy?", "ফার্মেসি বন্ধ করবেন?")
        else tr("Close your lab?", "ল্যাব বন্ধ করবেন?")

    fun closeText(k: String): String =
        if (k == PHARMACY)
            tr(
                "It leaves every list and takes no new orders. Its stock, sales, receipts and payments stay — you can still read them. You can open it again any time.",
                "সব তালিকা থেকে সরে যাবে, নতুন অর্ডার আসবে না। স্টক, বিক্রি, রসিদ আর পেমেন্টের হিসাব থাকবে — দেখতে পারবেন। যেকোনো সময় আবার খুলতে পারবেন।",
            )
        else
            tr(
                "It leaves every list and takes no new requests. Its requests, reports, bills and payments stay — you can still read them. You can open it again any time.",
                "সব তালিকা থেকে সরে যাবে, নতুন অনুরোধ আসবে না। অনুরোধ, রিপোর্ট, বিল আর পেমেন্টের হিসাব থাকবে — দেখতে পারবেন। যেকোনো সময় আবার খুলতে পারবেন।",
            )

    fun closeGo(): String = tr("Close", "বন্ধ করুন")

    // What closing does with work still open, line by line.
    fun openLines(k: String, o: OpenWork): List<String> {
        val out = mutableListOf<String>()
        if (k == PHARMACY) {
            // Orders not yet sent out are the total minus those on the way. For example, 5 orders
            // with 2 on the way gives a cancel line for 3 and a delivery line for 2. A zero or
            // negative difference adds no cancel line.
            val waiting = o.orders - o.onTheWay
            // The English text shows the plain count, while the Bangla text passes it through num.
            if (waiting > 0) out += tr(
                "$waiting order(s) not sent out yet will be cancelled; the patients are told.",
                "পাঠানো হয়নি এমন ${num(waiting)}টা অর্ডার বাতিল হবে, রোগীরা খবর পাবেন।",
            )
            if (o.onTheWay > 0) out += tr(
                "${o.onTheWay} order(s) on the way can still be delivered.",
                "পথে থাকা ${num(o.onTheWay)}টা অর্ডার পৌঁছে দেওয়া যাবে।",
            )
        } else {
            // Same split for labs: 4 requests with 1 sampled gives a cancel line for 3 and a
            // finish line for 1.
            val waiting = o.labRequests - o.sampled
            if (waiting > 0) out += tr(
                "$waiting request(s) without a sample yet will be cancelled; the patients are told.",
                "নমুনা নেওয়া হয়নি এমন ${num(waiting)}টা অনুরোধ বাতিল হবে, রোগীরা খবর পাবেন।",
            )
            if (o.sampled > 0) out += tr(
                "${o.sampled} request(s) with the sample taken: finish the report and the bill as usual.",
                "নমুনা নেওয়া ${num(o.sampled)}টা অনুরোধ: রিপোর্ট আর বিল আগের মতোই শেষ করুন।",
            )
        }
        // This line is added whatever the counts are, so the list always has at least one entry,
        // even when everything is zero.
        out += tr(
            "Payment requests still open are cancelled and the payers told.",
            "খোলা পেমেন্টের অনুরোধ বাতিল হবে, যিনি দিতেন তিনি খবর পাবেন।",
        )
        return out
    }

    fun closedNote(k: String): String =
        if (k == PHARMACY)
            tr(
                "Closed by you: patients don’t see it and can’t order. Finish the orders on the way; the books and receipts stay.",
                "আপনি বন্ধ করেছেন: রোগীরা দেখেন না, অর্ডার দিতে পারেন না। পথে থাকা অর্ডার শেষ করুন; খাতা আর রসিদ থাকছে।",
            )
        else
            tr(
                "Closed by you: patients don’t see it and can’t send tests. Finish the sampled requests; the requests, reports and bills stay.",
                "আপনি বন্ধ করেছেন: রোগীরা দেখেন না, পরীক্ষা পাঠাতে পারেন না। নমুনা নেওয়া অনুরোধ শেষ করুন; অনুরোধ, রিপোর্ট আর বিল থাকছে।",
            )

    fun closedDone(): String =
        tr("Closed. It is off every list.", "বন্ধ হয়েছে। কোনো তালিকায় নেই।")

    fun reopen(): String = tr("Open again", "আবার খুলুন")

    fun reopened(): String = tr("Opened again", "আবার খোলা হয়েছে")

    /**
     * The delete texts take no kind and speak only of a pharmacy.
     */
    fun wipe(): String = tr("Delete for good", "চিরতরে মুছুন")

    fun wipeTitle(): String =
        tr("Delete this pharmacy for good?", "ফার্মেসি চিরতরে মুছবেন?")

    fun wipeText(): String =
        tr(
            "Its stock, sales, buying and suppliers are deleted for good; receipts already given stay. This can’t be undone. Possible only when no order or payment is still open.",
            "এর স্টক, বিক্রি, কেনা আর সাপ্লায়ারের হিসাব চিরতরে মুছে যাবে, দেওয়া রসিদ থাকবে। আর ফেরানো যাবে না। কোনো অর্ডার বা পেমেন্ট খোলা না থাকলে তবেই।",
        )

    fun wiped(): String = tr("Deleted", "মুছে ফেলা হয়েছে")

    /**
     * d is put into the text exactly as given, with no date formatting here.
     */
    fun licenseExpires(d: String): String =
        tr("Licence valid until $d", "লাইসেন্সের মেয়াদ $d পর্যন্ত")

    // Changes to these details are reviewed before patients see them;
    // the work goes on meanwhile.
    fun reviewWarn(k: String): String =
        if (k == "ambulance")
            /**
             * This checks for "ambulance" rather than PHARMACY, so pharmacy and lab share the
             * licence-and-address wording.
             */
            tr(
                "Changing the name, phone, vehicle number, district, upazila or area is checked by the Medora team first. Until then patients see the approved details and your work goes on.",
                "নাম, ফোন, গাড়ির নম্বর, জেলা, উপজেলা বা এলাকা বদলালে মেডোরা টিম আগে দেখবে। ততক্ষণ রোগীরা অনুমোদিত তথ্যই দেখবেন, আপনার কাজ চলবে।",
            )
        else
            tr(
                "Changing the name, phone, licence, district, upazila or address is checked by the Medora team first. Until then patients see the approved details and your work goes on.",
                "নাম, ফোন, লাইসেন্স, জেলা, উপজেলা বা ঠিকানা বদলালে মেডোরা টিম আগে দেখবে। ততক্ষণ রোগীরা অনুমোদিত তথ্যই দেখবেন, আপনার কাজ চলবে।",
            )

    /**
     * justChanged is checked first. If both flags are true the result is changeSaved's text. sent
     * is returned unchanged only when justChanged is false and compactBefore is true.
     */
    fun saved(justChanged: Boolean, compactBefore: Boolean, sent: String): String = when {
        justChanged -> changeSaved()
        compactBefore -> sent
        else -> tr("Saved", "সেভ হয়েছে")
    }

    fun changeWaiting(): String =
        tr(
            "A change waits for the Medora team. Patients see the approved details meanwhile.",
            "একটা বদল মেডোরা টিমের দেখার অপেক্ষায়। ততক্ষণ রোগীরা অনুমোদিত তথ্য দেখছেন।",
        )

    fun changeSaved(): String =
        tr(
            "Saved. The Medora team will check the change — until then the approved details stay listed.",
            "সেভ হয়েছে। মেডোরা টিম বদলটা দেখবে — ততক্ষণ অনুমোদিত তথ্যই তালিকায় থাকবে।",
        )

    /**
     * A blank reason drops the dash, giving "Your last change was not accepted." The Bangla text
     * ends with the danda instead of a period.
     */
    fun changeRejected(why: String): String =
        tr(
            "Your last change was not accepted" +
                (if (why.isNotBlank()) " — $why" else "") + ".",
            "আপনার শেষ বদল গ্রহণ হয়নি" +
                (if (why.isNotBlank()) " — $why" else "") + "।",
        )

    /**
     * Returns null when orders, lab requests and calls are all zero or less, so there is no
     * warning to show.
     */
    fun accountOpen(o: OpenWork): String? {
        // The English and Bangla lists use the same filters in the same order, so both join the
        // same parts. For example, 2 orders and 1 call gives "Still open: 2 medicine order(s), 1
        // ambulance call(s) or trip(s)."
        val parts = listOf(
            o.orders.takeIf { it > 0 }?.let { "$it medicine order(s)" },
            o.labRequests.takeIf { it > 0 }?.let { "$it lab request(s)" },
            o.calls.takeIf { it > 0 }?.let { "$it ambulance call(s) or trip(s)" },
        ).filterNotNull()
        // The check uses only the English list; the Bangla list is built with the same filters, so
        // it is empty in the same cases.
        if (parts.isEmpty()) return null
        val bn = listOf(
            o.orders.takeIf { it > 0 }?.let { "${num(it)}টা ওষুধের অর্ডার" },
            o.labRequests.takeIf { it > 0 }?.let { "${num(it)}টা ল্যাবের অনুরোধ" },
            o.calls.takeIf { it > 0 }?.let { "${num(it)}টা অ্যাম্বুলেন্সের ডাক বা ট্রিপ" },
        ).filterNotNull()
        return tr(
            "Still open: ${parts.joinToString(", ")}. Pausing cancels them and the patients are told.",
            "এখন খোলা: ${bn.joinToString(", ")}। সাময়িক বন্ধ করলে এগুলো বাতিল হবে, রোগীরা খবর পাবেন।",
        )
    }
}
