package com.garreto.blood.shop.offline

import com.garreto.blood.core.tr

/**
 * Text for the offline devices screen, in English and Bengali.
 */
object OfflineDevicesText {
    fun open() = tr("Offline devices and returned work", "অফলাইন যন্ত্র আর ফেরত কাজ")

    /**
     * Short heading for the screen; open() is the longer label that also covers returned work.
     */
    fun title() = tr("Offline devices", "অফলাইন যন্ত্র")

    /** Body of the remove-this-shop warning. */
    fun removeShopConfirm() = tr(
        "Work on this shop device stops at once. For 7 days it can still send what it recorded before. Nobody is logged out.",
        "এই দোকানের যন্ত্রে সাথে সাথে কাজ বন্ধ হবে। ৭ দিন পর্যন্ত আগে লেখা কাজ পাঠাতে পারবে। কারও লগইন যায় না।")

    /** "Remove <name>?" */
    fun removeQ(name: String) = tr("Remove ${name}?", "$name সরাবেন?")

    /**
     * Unlike removeShopConfirm, this warning also says the account that set the device up must log
     * in again everywhere.
     */
    fun removeConfirm() = tr(
        "It takes no new work at once. For 7 days it can still send what it recorded before. The account that set it up must log in again everywhere.",
        "এটা সাথে সাথে নতুন কাজ নেওয়া বন্ধ করবে। ৭ দিন পর্যন্ত আগে লেখা কাজ পাঠাতে পারবে। যে অ্যাকাউন্ট দিয়ে চালু করা, তাকে সব জায়গায় আবার লগইন করতে হবে।")

    /** Label for the state of one uploaded operation. */
    fun state(s: String) = when (s) {
        "held" -> tr("Kept on the server — not entered", "সার্ভারে রাখা — হিসাবে ওঠেনি")
        "refused" -> tr("Not accepted", "নেওয়া হয়নি")
        else -> tr("Entered, marked", "হিসাবে উঠেছে, দাগ দেওয়া")
    }

    /** Sign-out gate: logs out while work is still waiting on this phone. */
    fun logoutAnyway() = tr("Log out anyway", "তবু লগআউট করুন")
}
