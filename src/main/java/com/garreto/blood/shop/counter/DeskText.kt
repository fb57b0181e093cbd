/*
 * Holds the shop device's counter wording, with each function passing an English and a Bengali
 * form of one message to tr so the pair always travels together. Most functions are fixed labels,
 * and the rest build text from names, counts and percentages. Bengali counts go through num, while
 * the English side prints them as they come. The PIN messages step up from wrong to waitSec to
 * blocked, and overLimit shares its percentage formatting with pctText so both languages show the
 * same figure.
 */
package com.garreto.blood.shop.counter

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode

// THE SHOP-DEVICE WORDS — English + বাংলা.
internal object DeskText {
    fun who() = tr("Who is working?", "কে কাজ করবেন?")
    /**
     * Blank parts are dropped before joining, so an empty business name with device "Till 2" gives
     * "Shop device · Till 2" instead of a leading separator.
     */
    fun head(bizName: String, device: String): String =
        listOf(bizName, shopDevice(), device).filter { it.isNotBlank() }.joinToString(" · ")

    fun shopDevice() = tr("Shop device", "দোকানের যন্ত্র")
    fun thisIsShop() = tr("This is a shop device", "এটা দোকানের যন্ত্র")
    fun noPeopleHint() = tr(
        "Each staff member sets their \"Shop device PIN\" in their own Lifolo " +
            "account; then their name comes here. The owner can set one too " +
            "(Setup › Staff).",
        "প্রত্যেক কর্মী নিজের Lifolo অ্যাকাউন্টে \"দোকানের যন্ত্রের পিন\" বসালে " +
            "এখানে তাঁর নাম আসবে। মালিকও বসাতে পারেন (সেটআপ › কর্মী)।",
    )
    fun noPeople() = tr("Nobody can work here yet", "এখনো কেউ এখানে কাজ করতে পারেন না")

    fun workingNow(name: String) = tr("Working now: $name", "এখন কাজ করছেন: $name")
    fun offlineWork() = tr(
        "No internet — working offline on this device",
        "ইন্টারনেট নেই — এই যন্ত্রে অফলাইনে কাজ চলছে",
    )

    /**
     * Only the Bengali text adds a counting word after the number; the English form is a bare
     * "Shop devices: n".
     */
    fun devices(n: Int) = tr("Shop devices: $n", "দোকানের যন্ত্র: ${num(n)} টা")
    fun deviceRemoved() = tr(
        "This device was removed from the shop. Work written without internet is still sent.",
        "এই যন্ত্র দোকান থেকে সরানো হয়েছে। ইন্টারনেট ছাড়া লেখা কাজ তবু সার্ভারে যায়।",
    )
    fun lock() = tr("Lock", "লক")
    fun switch_() = tr("Switch", "বদলান")
    fun shiftEnd() = tr("End shift", "শিফট শেষ")
    fun ok() = tr("OK", "ঠিক আছে")
    fun cancel() = tr("Cancel", "বাতিল")

    fun enterPin(name: String) = tr("$name, enter your PIN", "$name, আপনার পিন দিন")
    fun pinDigits() = tr("4 to 6 digits", "৪ থেকে ৬ অঙ্ক")
    fun wrongPin() = tr("Wrong PIN", "ভুল পিন")
    /**
     * Only counts of five or fewer get the warning tail, so wrong(3) reads "Wrong PIN — 3 more
     * wrong tries and your PIN stops on this device." while wrong(6) is plain "Wrong PIN". Zero or
     * negative counts still take the warning branch.
     */
    fun wrong(tries: Int) = if (tries <= 5) {
        "${wrongPin()} — " + tr(
            "$tries more wrong tries and your PIN stops on this device.",
            "আর ${num(tries)} বার ভুল হলে এই যন্ত্রে আপনার পিন বন্ধ হবে।",
        )
    } else {
        wrongPin()
    }

    fun waitSec(sec: Long) = tr("Too many tries. Try again in $sec seconds.", "অনেকবার ভুল। ${num(sec)} সেকেন্ড পর আবার চেষ্টা করুন।")
    /**
     * The count of ten is written into both texts rather than taken from a parameter, so changing
     * it means editing both strings.
     */
    fun blocked(name: String) = tr(
        "$name's PIN is stopped on this device (10 wrong tries). " +
            "A new PIN in their own account brings it back.",
        "এই যন্ত্রে $name-এর পিন বন্ধ (১০ বার ভুল)। নিজের অ্যাকাউন্টে নতুন পিন দিলে আবার চলবে।",
    )

    fun blockedTag() = tr("PIN stopped", "পিন বন্ধ")
    fun bizClosed() = tr(
        "This business is closed now, so there is no work here for now.",
        "ব্যবসাটা এখন বন্ধ, তাই এখন এখানে কাজ করা যাবে না।",
    )

    fun bookNotReady() = tr(
        "The shop's offline book can't be opened now.",
        "দোকানের অফলাইন খাতা এখন খোলা যাচ্ছে না।",
    )

    fun ended() = tr(
        "The work session ended. Tap your name and enter your PIN again.",
        "কাজের সময় শেষ হয়েছে। নিজের নাম ছুঁয়ে আবার পিন দিন।",
    )

    fun keyOld(name: String) = tr(
        "$name's PIN has changed. Enter the new PIN.",
        "$name-এর পিন বদলেছে। নতুন পিন দিন।",
    )

    fun gone(name: String) = tr("$name no longer works at this shop.", "$name আর এই দোকানে কাজ করেন না।")
    fun broken() = tr(
        "This device can't keep the PINs safely.",
        "এই যন্ত্রে পিন নিরাপদে রাখা যাচ্ছে না।",
    )

    fun pinTitle() = tr("Shop device PIN", "দোকানের যন্ত্রের পিন")
    fun savePin() = tr("Save PIN", "পিন রাখুন")
    fun remove() = tr("Remove", "সরান")

    fun approve() = tr("Approve", "অনুমতি দিন")
    fun approverPick() = tr("Who approves?", "কে অনুমতি দেবেন?")
    fun approverPin(name: String) = tr(
        "$name, enter your PIN to approve",
        "$name, অনুমতি দিতে আপনার পিন দিন",
    )

    fun noApprover() = tr("Nobody on this device can approve this.", "এই যন্ত্রে এটার অনুমতি দেওয়ার মতো কেউ নেই।")
    fun needs(what: String) = tr("This needs: $what", "এর জন্য লাগে: $what")
    fun keepAnyway() = tr("Keep without approval", "অনুমতি ছাড়াই রাখুন")
    /**
     * Pairs with keepAnyway: it tells the person that skipping approval keeps the work but marks
     * it for the owner.
     */
    fun keepNote() = tr(
        "It is kept, marked for the owner to look at.",
        "কাজটা থাকবে, মালিকের দেখার জন্য দাগ দেওয়া থাকবে।",
    )

    /**
     * The requested discount goes through pctText, while the limit prints as a whole number. So
     * 12.345 rounds half-up to "12.35", 12.5 stays "12.5", 10.0 becomes "10" and 0.0 gives "0".
     * With a limit of 10, asking 12.345 reads "Discount 12.35% — …'s limit is 10%."
     */
    fun overLimit(asked: Double, name: String, limit: Int): String {
        val a = pctText(asked)
        return tr(
            "Discount $a% — $name's limit is $limit%.",
            "ছাড় ${num(a)}% — $name-এর সীমা ${num(limit)}%।",
        )
    }

    fun notNow() = tr("Couldn't open on the server now — working offline", "এখন সার্ভারে খোলা গেল না — অফলাইনে কাজ চলছে")
    fun opening() = tr("Opening…", "খোলা হচ্ছে…")
    fun back() = tr("Back", "পেছনে")
    fun erase() = tr("Delete", "মুছুন")

    fun ownerLabel() = tr("Owner", "মালিক")

    // "12" or "12.5" — never "12.50"; zero is always plain "0"
    internal fun pctText(p: Double): String =
        BigDecimal.valueOf(p).setScale(2, RoundingMode.HALF_UP)
            .let { if (it.signum() == 0) BigDecimal(BigInteger.ZERO, 0) else it.stripTrailingZeros() }
            .toPlainString()
}
