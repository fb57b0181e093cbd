/*
 * Holds the wording around a blood request's reach: button labels, sharing prompts, the headline
 * for donors found so far, and the outcomes of notify rounds and donor-area setup. Every entry
 * passes an English and a Bengali text to tr. The properties are getters and the rest are
 * functions, so each read asks tr again instead of keeping the first language used.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** Texts about how far a blood request reached donors: notify rounds, sharing, donor area. */
object ReachText {
    val CALL_BUTTON: String get() = tr("Call", "কল করুন")
    val MESSAGE_BUTTON: String get() = tr("Message", "মেসেজ")
    val DONATION_DONE_BODY: String get() = tr("Thank you for donating. You saved a life today.", "রক্ত দেওয়ার জন্য ধন্যবাদ। আজ আপনি একটি জীবন বাঁচালেন।")
    val GATHERING_HEADLINE: String get() = tr("Donors are still being gathered", "এখনো ডোনার খোঁজা চলছে")
    val GATHERING_SHARE_BODY: String get() = tr("Sharing the request helps more donors see it.", "রিকোয়েস্টটা শেয়ার করলে আরও ডোনার দেখতে পাবেন।")
    val SHARE: String get() = tr("Share", "শেয়ার করুন")
    val SHARE_PERSONAL: String get() = tr("Share with people I know", "পরিচিতদের সাথে শেয়ার")
    val SHARE_PUBLIC: String get() = tr("Share publicly", "সবার সাথে শেয়ার")
    val SHARED_FULFILLED: String get() = tr("Enough donors have agreed. Sharing still helps if one can't come.", "যথেষ্ট ডোনার রাজি হয়েছেন। কেউ না আসতে পারলে শেয়ার এখনো কাজে লাগে।")
    val SHARED_BODY: String get() = tr("Can't donate? Share it; someone you know may.", "দিতে পারছেন না? শেয়ার করুন; আপনার পরিচিত কেউ পারবেন।")

    /**
     * fulfilled wins over any count. For example, title(3, true) gives the enough-donors text,
     * title(0, false) the no-donor text, and title(2, false) the agreed-count text with 2 passed
     * through num.
     */
    fun title(accepted: Int, fulfilled: Boolean): String = when {
        fulfilled -> tr("Enough donors found", "যথেষ্ট ডোনার পাওয়া গেছে")
        accepted == 0 -> tr("No donor yet", "এখনো কোনো ডোনার নেই")
        else -> tr("${num(accepted)} donor(s) agreed", "${num(accepted)} জন ডোনার রাজি")
    }

    fun notActive() = tr("This request is no longer active.", "এই রিকোয়েস্ট আর চালু নেই।")
    fun areaCanChange() = tr("Changing the place tells donors near the new place.", "জায়গা বদলালে নতুন জায়গার কাছের ডোনারদের জানানো হবে।")
    fun notifyAgain() = tr("Notify donors again", "ডোনারদের আবার জানান")
    /**
     * bagsLeft and hours both go through num; the sentence tells the requester how many bags
     * remain and how long until another notify round is allowed.
     */
    fun waitAgain(bagsLeft: Int, hours: Int) = tr(
        "${num(bagsLeft)} bag(s) still needed. You can notify again in ${num(hours)} h.",
        "এখনো ${num(bagsLeft)} ব্যাগ দরকার। ${num(hours)} ঘণ্টা পরে আবার জানাতে পারবেন।",
    )
    fun sendFailed() = tr("Couldn't notify donors. Try again.", "ডোনারদের জানানো যায়নি। আবার চেষ্টা করুন।")
    /**
     * sentShort reports a count of donors notified, and sentMore words the count as additional
     * donors reached beyond earlier ones.
     */
    fun sentShort(n: Int) = tr("${num(n)} donor(s) notified", "${num(n)} জন ডোনারকে জানানো হয়েছে")
    fun sentMore(n: Int) = tr("${num(n)} more donor(s) notified", "আরও ${num(n)} জন ডোনারকে জানানো হয়েছে")
    fun noneNew() = tr("No new donors nearby to notify.", "জানানোর মতো নতুন ডোনার কাছে নেই।")
    /**
     * failedTitle, bellTitle and noneTitle headline three outcomes that fall short: nothing could
     * be sent, donors were told only inside the app, and no donor was near.
     */
    fun failedTitle() = tr("Donors couldn't be notified", "ডোনারদের জানানো যায়নি")
    fun bellTitle() = tr("Donors were told in the app only", "ডোনারদের শুধু অ্যাপে জানানো হয়েছে")
    fun noneTitle() = tr("No donor nearby yet", "কাছে এখনো কোনো ডোনার নেই")
    fun notifyOffTitle() = tr("Notifications are off", "নোটিফিকেশন বন্ধ")
    fun notifyOffText() = tr("Turn them on so you hear when someone near you needs blood.", "চালু করুন, যাতে কাছে কারো রক্ত লাগলে জানতে পারেন।")
    /**
     * States that requests beyond this one wait in the bell instead of arriving as push
     * notifications.
     */
    fun extraPush() = tr("Requests beyond this wait in the bell.", "এর বেশি রিকোয়েস্ট বেলে জমা থাকবে।")
    fun donorAreaTitle() = tr("Where can you donate?", "কোথায় রক্ত দিতে পারবেন?")
    /**
     * donorDone and donorNoArea differ on whether the new donor has an area set; only the second
     * asks the donor to set one.
     */
    fun donorDone() = tr("You're a donor now. We'll tell you when someone near you needs blood.", "আপনি এখন ডোনার। কাছে কারো রক্ত লাগলে জানাব।")
    fun donorNoArea() = tr("You're a donor now. Set your area to hear of requests near you.", "আপনি এখন ডোনার। কাছের রিকোয়েস্ট জানতে আপনার এলাকা দিন।")
}

/** Shown to a donor who said they gave, until the requester confirms it. */
fun donorMarkedText() = tr(
    "You said you donated. The requester will confirm it.",
    "আপনি রক্ত দিয়েছেন বলেছেন। রক্তপ্রার্থী নিশ্চিত করবেন।",
)
