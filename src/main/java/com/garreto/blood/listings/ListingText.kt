/*
 * Supplies the listing screens' on-screen text as English and Bengali pairs handed to tr, so
 * callers get one label per call. Most functions return fixed labels. The rest map a ListingType,
 * ListingSort, stock state or serial label to text, and a few append caller-supplied text after
 * the translated part. Nothing here holds state, so the functions can be called in any order.
 */
package com.garreto.blood.listings

import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/* তালিকার সব লেখা — বাংলা/ইংরেজি */
object ListingText {
    /**
     * The when covers every ListingType with no else branch, so adding an enum value stops this
     * function, searchHint and emptyLine from compiling until each one has a label for it.
     */
    fun typeLabel(t: ListingType): String = when (t) {
        ListingType.AMBULANCE -> tr("Ambulance", "অ্যাম্বুলেন্স")
        ListingType.DOCTOR -> tr("Doctor", "ডাক্তার")
        ListingType.PHARMACY -> tr("Pharmacy", "ফার্মেসি")
        ListingType.BLOODBANK -> tr("Blood bank", "ব্লাড ব্যাংক")
        ListingType.LAB -> tr("Lab", "ল্যাব")
    }

    fun searchHint(t: ListingType): String = when (t) {
        ListingType.AMBULANCE -> tr("Ambulance name or area", "অ্যাম্বুলেন্সের নাম বা এলাকা")
        ListingType.DOCTOR -> tr("Doctor name or area", "ডাক্তারের নাম বা এলাকা")
        ListingType.PHARMACY -> tr("Pharmacy name or area", "ফার্মেসির নাম বা এলাকা")
        ListingType.BLOODBANK -> tr("Blood bank name or area", "ব্লাড ব্যাংকের নাম বা এলাকা")
        ListingType.LAB -> tr("Lab name or area", "ল্যাবের নাম বা এলাকা")
    }

    /**
     * Only the English text goes through Districts.label; the Bengali text shows the district
     * argument exactly as given.
     */
    fun nearbyDistrict(district: String): String = tr(
        "Nearby district: ${Districts.label(district)}",
        "পাশের জেলা: $district",
    )
    fun area(): String = tr("Area", "এলাকা")
    fun chooseArea(): String = tr("Choose area", "এলাকা বেছে নিন")
    fun changeArea(): String = tr("Change area", "এলাকা বদলান")
    fun chooseAreaLine(): String = tr("Choose an area to see the list", "তালিকা দেখতে এলাকা বেছে নিন")
    fun filter(): String = tr("Filter", "ফিল্টার")
    fun clear(): String = tr("Clear", "মুছুন")
    fun clearAll(): String = tr("Clear all", "সব মুছুন")
    fun available(): String = tr("Available", "খালি আছে")
    fun onTrip(): String = tr("On a trip", "ট্রিপে আছে")
    fun sortBy(): String = tr("Sort", "সাজান")
    fun closedToday(): String = tr("Closed today", "আজ বন্ধ")
    fun hours24(): String = tr("24 hours", "২৪ ঘণ্টা")
    fun keyFacts(): String = tr("Key facts", "মূল তথ্য")
    fun ratings(): String = tr("Ratings", "রেটিং")
    fun rate(): String = tr("Rate", "রেটিং দিন")
    fun noRating(): String = tr("No ratings yet", "এখনো কোনো রেটিং নেই")
    fun report(): String = tr("Report", "রিপোর্ট")
    fun call(): String = tr("Call", "ফোন করুন")
    fun addressPhone(): String = tr("Address and phone", "ঠিকানা ও ফোন")
    /**
     * The percent appears as the raw Int in English and goes through num only in Bengali, e.g. 15
     * gives "15% off" in English.
     */
    fun discount(i: Int): String = tr("$i% off", "${num(i)}% ছাড়")
    fun copy(): String = tr("Copy", "কপি")
    fun copied(): String = tr("Copied", "কপি হয়েছে")
    /**
     * The ago text is appended unchanged after the translated prefix, so the caller must supply it
     * already in the wanted language.
     */
    fun updated(ago: String): String = tr("Updated: ", "হালনাগাদ: ") + ago
    fun stale(): String = tr("Old info", "পুরনো তথ্য")
    fun noStock(): String = tr("No stock news yet", "স্টকের খবর এখনো দেওয়া হয়নি")
    /**
     * Only the exact strings "have" and "low" are recognised. Anything else, including an empty
     * state or a differently cased one such as "Have", is shown as None.
     */
    fun stock(state: String): String = when (state) {
        "have" -> tr("Have", "আছে")
        "low" -> tr("Low", "কম")
        else -> tr("None", "নেই")
    }

    fun callToConfirm(): String = tr("Call to confirm", "ফোন করে নিশ্চিত হোন")
    fun callToCheck(): String = tr("Call to check", "ফোনে জেনে নিন")

    fun requestBlood(): String = tr("Request blood", "রিকোয়েস্ট দিন")

    fun delivery(on: Boolean): String = if (on) tr("Delivery", "ডেলিভারি আছে") else tr("No delivery", "ডেলিভারি নেই")
    fun open(on: Boolean): String = if (on) tr("Open", "খোলা") else tr("Closed", "বন্ধ")
    fun homeSample(): String = tr("Sample from home", "বাসা থেকে নমুনা")

    // সিরিয়াল
    fun slotToday(): String = tr("Serial today", "আজ সিরিয়াল আছে")
    /**
     * The serial label is normalised by slotLabel before it is appended to the translated prefix.
     */
    fun slotNext(label: String): String = tr("Next serial: ", "পরের সিরিয়াল: ") + slotLabel(label)
    /**
     * Trims the label, then matches the listed English and Bengali spellings case-sensitively. For
     * example, " Tomorrow " trims to "Tomorrow" and yields tr("tomorrow", "কাল"), while "TODAY" or
     * a date falls through to num(label) whatever the language.
     */
    fun slotLabel(label: String): String = when (label.trim()) {
        "tomorrow", "আগামীকাল", "Tomorrow", "কাল" -> tr("tomorrow", "কাল")
        "today", "আজ", "Today" -> tr("today", "আজ")
        else -> num(label)
    }

    fun sendRx(): String = tr("Send prescription", "প্রেসক্রিপশন পাঠান")
    fun sendTests(): String = tr("Send tests", "পরীক্ষা পাঠান")

    fun book(): String = tr("Book serial", "সিরিয়াল নিন")

    // রক্তের স্টক
    fun bloodStock(): String = tr("Blood stock", "রক্তের স্টক")
    fun bloodGroup(): String = tr("Blood group", "রক্তের গ্রুপ")
    fun clubNoStock(): String = tr(
        "This organisation keeps no blood stock list. Call to ask for blood.",
        "এই সংগঠনের রক্তের স্টকের তালিকা নেই। রক্ত লাগলে ফোন করে জানুন।",
    )
    fun emptyBankHelp(): String = tr(
        "Need blood now? Send a blood request — donors nearby will be told.",
        "রক্ত লাগলে রিকোয়েস্ট দিন — আশেপাশের ডোনাররা জানতে পারবেন।",
    )
    fun emptyLine(t: ListingType): String = when (t) {
        ListingType.DOCTOR -> tr("No doctor in this area yet", "এই এলাকায় এখনো কোনো ডাক্তার নেই")
        ListingType.PHARMACY -> tr("No pharmacy in this area yet", "এই এলাকায় এখনো কোনো ফার্মেসি নেই")
        ListingType.AMBULANCE -> tr("No ambulance in this area yet", "এই এলাকায় এখনো কোনো অ্যাম্বুলেন্স নেই")
        ListingType.BLOODBANK -> tr("No blood bank in this area yet", "এই এলাকায় এখনো কোনো ব্লাড ব্যাংক নেই")
        ListingType.LAB -> tr("No lab in this area yet", "এই এলাকায় এখনো কোনো ল্যাব নেই")
    }

    /**
     * type is only consulted for OPEN; with the default null or any type other than AMBULANCE it
     * reads Open first.
     */
    fun sort(s: ListingSort, type: ListingType? = null): String = when (s) {
        ListingSort.NEAR -> tr("Nearest", "নিকটতম")
        ListingSort.RATING -> tr("Rating", "রেটিং")
        // অ্যাম্বুলেন্সে "খোলা আগে" নয়, "খালি আগে"
        ListingSort.OPEN -> if (type == ListingType.AMBULANCE) tr("Available first", "খালি আগে") else tr("Open first", "এখন খোলা আগে")
    }
    fun details(): String = tr("Details", "বিস্তারিত")
    fun apply(): String = tr("Apply", "প্রয়োগ করুন")
    fun noMatch(): String = tr("Nothing matches these filters", "এই ছাঁকনিতে কিছু মেলেনি")
}
