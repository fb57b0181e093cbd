package com.garreto.blood.work

import com.garreto.blood.core.tr

/** The hub's own labels and switch titles. */
object ProviderText {
    fun available(): String = tr("I am free", "খালি আছি")

    fun delivery(): String = tr("Delivery", "ডেলিভারি")

    // deliveryOff and deliveryOn are the two state lines under the delivery() title.
    fun deliveryOff(): String = tr("Off — patients pick up at the shop", "বন্ধ — রোগীরা দোকান থেকে নেবেন")

    // Bengali here is written as Unicode escapes, which yield the same characters as literals.
    fun deliveryOn(): String = tr("On — patients can ask for home delivery", "\u099a\u09be\u09b2\u09c1 \u2014 \u09b0\u09cb\u0997\u09c0\u09b0\u09be \u09ac\u09be\u09b8\u09be\u09af\u09bc \u0993\u09b7\u09c1\u09a7 \u099a\u09be\u0987\u09a4\u09c7 \u09aa\u09be\u09b0\u09c7\u09a8")

    // Quotes another label's wording by hand; keep it matching if that label changes.
    fun homeFeeNote(): String = tr("Set the home-sample charge under “Tests & prices”.", "বাসা থেকে নমুনার চার্জ “পরীক্ষা ও দাম”-এ দিন।")

    // homeOff and homeOn are the two state lines under the homeSample() title.
    fun homeOff(): String = tr("Off — patients come to the lab", "বন্ধ — রোগীরা ল্যাবে এসে নমুনা দেবেন")

    fun homeOn(): String = tr("On — patients can ask for a home sample", "চালু — রোগীরা বাসা থেকে নমুনা দিতে চাইতে পারেন")

    fun homePrices(): String = tr("Tests & prices", "পরীক্ষা ও দাম")

    fun homeSample(): String = tr("Sample from home", "বাসা থেকে নমুনা")

    fun notYet(): String = tr("This switch isn't available on the server yet", "\u098f\u0987 \u09b8\u09c1\u0987\u099a \u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0\u09c7 \u098f\u0996\u09a8\u09cb \u099a\u09be\u09b2\u09c1 \u09b9\u09af\u09bc\u09a8\u09bf")

    fun onTrip(): String = tr("On a trip", "ট্রিপে আছি")

    fun preview(): String = tr("How patients see you", "রোগীরা আপনাকে যেভাবে দেখেন")

    fun saveStock(): String = tr("Save stock", "স্টক সেভ করুন")

    fun see(): String = tr("See", "দেখুন")

    /**
     * segNew, segActive, segDone and segFinds label the segments; each is rebuilt on every call.
     */
    fun segActive(): String = tr("In progress", "চলছে")

    fun segDone(): String = tr("Done", "শেষ")

    fun segFinds(): String = tr("Medicine search", "\u0993\u09b7\u09c1\u09a7 \u0996\u09cb\u0981\u099c\u09be")

    fun segNew(): String = tr("New", "নতুন")

    fun stockAllGood(): String = tr("All correct — update now", "সব ঠিক আছে — এখন হালনাগাদ")

    fun switches(): String = tr("Quick switches", "এক চাপে বদলান")
}
