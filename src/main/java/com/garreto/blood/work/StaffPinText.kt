/*
 * Supplies the wording for the shop-device PIN screens, each function passing tr an English text
 * and its Bengali counterpart. None of it keeps state, so the functions can be called in any order
 * and each call rebuilds its text from the two literals.
 */
package com.garreto.blood.work

import com.garreto.blood.core.tr

/**
 * Shop-device PIN words.
 */
object StaffPinText {
    fun ownerTitle() = tr("Your shop device PIN", "আপনার দোকানের যন্ত্রের পিন")
    fun ownerHint() = tr(
        "Your own PIN for the shop devices. With it you can work on a shop device too (never setup, staff or payment numbers).",
        "দোকানের যন্ত্রে আপনার নিজের পিন। এটা দিলে আপনিও দোকানের যন্ত্রে কাজ করতে পারবেন (সেটআপ, কর্মী বা পেমেন্ট নম্বর কখনো নয়)।",
    )
    fun change() = tr("Change", "বদলান")
    fun notSetYet() = tr("No PIN is set yet", "এখনো পিন বসানো নেই")

    /**
     * The quoted labels sit inside escaped double quotes in both languages.
     */
    fun noDevices() = tr(
        "None yet. On the shop's phone, log in and choose \"This is a shop device\" under My work.",
        "এখনো নেই। দোকানের ফোনে লগইন করে \"আমার কাজ\"-এ \"এটা দোকানের যন্ত্র\" বাছুন।",
    )

    fun hint() = tr(
        "On the shop's phone or computer, tap your name and enter this PIN. Not even the owner knows it.",
        "দোকানের ফোন বা কম্পিউটারে আপনার নাম ছুঁয়ে এই পিন দেবেন। মালিকও এটা জানবেন না।",
    )
    fun again() = tr("PIN again", "আবার পিন")
    fun mismatch() = tr("The two PINs do not match", "দুটো পিন মেলেনি")
    fun isSet() = tr("PIN is set", "পিন বসানো আছে")
    fun saved() = tr("PIN saved. The old PIN stops on every shop device.", "পিন রাখা হয়েছে। আগের পিন সব দোকানের যন্ত্রে বন্ধ।")
    fun clearAsk() = tr("Remove your shop device PIN?", "দোকানের যন্ত্রের পিন সরাবেন?")
    fun clearBody() = tr("You can't work on the shop devices until you set a PIN again.", "আবার পিন না দেওয়া পর্যন্ত দোকানের যন্ত্রে কাজ করতে পারবেন না।")
    fun cleared() = tr("PIN removed", "পিন সরানো হয়েছে")
    /**
     * The caller's ago string goes unchanged into both wordings, so it must already be formatted
     * for display.
     */
    fun lastSeen(ago: String) = tr("Last seen $ago", "শেষ দেখা $ago")
}
