/*
 * Supplies the user-facing labels for organisation membership, join links, join-request review and
 * member lists, each as one function that hands an English and a Bengali string to tr. The
 * functions hold no state and need no call order. Callers pass in names, dates or counts, which go
 * into both texts. Counts go through num only in the Bengali text, while the English text
 * interpolates the raw Int.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** Org + join-link strings — EN/BN from one file. */
object OrgText {

    /** Simple numeric count label: EN “group: N” / BN “group: N জন”. */
    fun groupCount(g: String, count: Int): String =
        tr("$g: $count", "$g: ${num(count)} জন")

    // Join link list + new link
    fun linkTitle(): String = tr("Join link / QR", "সদস্য হওয়ার লিংক / QR")
    fun linkNote(): String = tr("Donors join with this link or QR.",
        "এই লিংক বা QR দিয়ে ডোনাররা সদস্য হতে পারেন।")
    fun copy(): String = tr("Copy link", "লিংক কপি করুন")
    fun share(): String = tr("Share", "শেয়ার")
    fun newLink(): String = tr("New link", "নতুন লিংক")
    fun newLinkAsk(): String = tr("Make a new link?", "নতুন লিংক বানাবেন?")
    /**
     * Body for the newLinkAsk confirmation. It warns that making a new link stops the old link and
     * QR from working.
     */
    fun newLinkBody(): String = tr("The old link and QR stop working.",
        "পুরোনো লিংক আর QR আর কাজ করবে না।")

    // Review list (manual)
    fun asked(ago: String): String = tr("Asked $ago", "আবেদন $ago")
    fun canNow(): String = tr("Can give now", "এখন দিতে পারেন")
    /**
     * Has the same English text as canNow, and only the Bengali differs, so editing one label
     * leaves the other unchanged.
     */
    fun canGive(): String = tr("Can give now", "এখন রক্ত দিতে পারেন")
    fun cantNow(): String = tr("Can't give now", "এখন পারবেন না")
    fun take(): String = tr("Take in", "নিন")
    fun joinedNow(): String = tr("You are a member now", "আপনি এখন সদস্য")
    fun requestWaiting(): String = tr("Request waiting", "আবেদন অপেক্ষায়")
    /**
     * Shares its Bengali text with requestWaiting, while the English texts differ.
     */
    fun waiting(): String = tr("Waiting to join", "আবেদন অপেক্ষায়")
    fun joinTitle(): String = tr("Join an organisation", "সংগঠনের সদস্য হোন")
    fun review(): String = tr("I'll check each request", "আবেদন দেখে নেব")
    /**
     * The Bengali sentence quotes the Bengali words that take and no return, so changing those
     * labels leaves this sentence out of step.
     */
    fun reviewSub(): String =
        tr("When someone asks to join, you say yes or no.",
            "কেউ সদস্য হতে চাইলে আপনি \"নিন\" বা \"না\" বলবেন।")
    fun auto(): String = tr("Take everyone at once", "সবাইকে সাথে সাথে নেব")
    /**
     * The counterpart of reviewSub for the automatic mode. The text says a blood group in the
     * profile is all that is needed to join at once.
     */
    fun autoSub(): String =
        tr("Anyone with a blood group in their profile joins at once.",
            "রক্তের গ্রুপ দেওয়া যে কেউ সাথে সাথে সদস্য হবেন।")

    // Members
    fun members(): String = tr("Members", "সদস্য")
    fun memberLine(): String = tr("You are a member of this organisation", "আপনি এই সংগঠনের সদস্য")
    fun member(): String = tr("Member", "সদস্য")
    fun myOrgs(): String = tr("Organisations I'm in", "যে সংগঠনের সদস্য")
    fun takeBack(): String = tr("Take back the request", "আবেদন ফিরিয়ে নিন")
    fun requestSent(): String = tr("Request sent", "আবেদন পাঠানো হয়েছে")
    fun waitingLine(): String =
        tr("Request sent — waiting for their answer",
            "আবেদন পাঠানো হয়েছে — সংগঠনের উত্তরের অপেক্ষা")
    fun loginToJoin(): String = tr("Log in to join as a member", "সদস্য হতে লগইন করুন")
    fun save(): String = tr("Save", "সেভ করুন")
    fun saved(): String = tr("Saved", "সেভ হয়েছে")
    fun showPhone(): String = tr("Show my number", "আমার নম্বর দেখাক")
    fun showPhoneSub(): String =
        tr("When on, the organisation sees your phone number.",
            "চালু থাকলে সংগঠন আপনার ফোন নম্বর দেখে।")
    /**
     * name is inserted unchanged in both languages, and the Bengali attaches a suffix to it after
     * a hyphen.
     */
    fun removeAsk(name: String): String =
        tr("Remove $name?", "$name-কে সদস্য থেকে বাদ দেবেন?")

    // List frame
    fun more(): String = tr("Show more", "আরও দেখুন")
    fun byGroup(): String = tr("By group", "গ্রুপ ধরে")

    // Join link
    fun linkGone(): String = tr("This link no longer works.", "লিংকটা আর কাজ করে না।")

    /**
     * date is inserted exactly as the caller formatted it, with no conversion here.
     */
    fun since(date: String): String = tr("Member since $date", "সদস্য হয়েছেন $date")
    fun notListed(): String = tr("The organisation isn't listed now", "সংগঠনটা এখন তালিকায় নেই")

    // Counts line
    fun countsLine(c: MemberCounts): String = tr("${c.active} members · ${c.canDonate} can give now",
        "সদস্য ${num(c.active)} জন · এখন দিতে পারেন ${num(c.canDonate)} জন")

    fun noPhone(): String =
        tr("They keep their number hidden — call or message in the app.",
            "নম্বর দেখাতে চাননি — অ্যাপে কল বা মেসেজ করুন।")

    // Empty states
    fun emptyAll(): String = tr("No members yet.", "এখনো কোনো সদস্য নেই।")
    fun emptyAsks(): String = tr("No requests to join now.", "এখন কোনো আবেদন নেই।")

    fun pick(): String = tr("Pick a member", "একজন সদস্য বেছে নিন")
    fun join(): String = tr("Join as a member", "সদস্য হব")

    fun remove(): String = tr("Remove from members", "সদস্য থেকে বাদ দিন")

    // Simple no/cancel — localized
    fun no(): String = tr("No", "না")
    fun cancel(): String = tr("Cancel", "বাতিল")
    fun all(): String = tr("All", "সব")
    fun leave(): String = tr("Leave", "বেরিয়ে যান")
    /**
     * Title of the leave dialog. leaveBody says the organisation is not told, whereas removeBody,
     * used after removeAsk, says the removed member is told.
     */
    fun leaveAsk(name: String): String = tr("Leave $name?", "$name থেকে বেরিয়ে যাবেন?")
    fun leaveBody(): String = tr("The organisation is not told.", "সংগঠনকে জানানো হবে না।")
    fun removeBody(): String = tr("They will be told.", "তাঁকে জানানো হবে।")
    fun removeGo(): String = tr("Remove", "বাদ দিন")
    fun reqFailed(): String = tr("Couldn't load", "লোড হয়নি")
    /**
     * name is interpolated into both strings, and the Bengali attaches a suffix to it after a
     * hyphen, as removeAsk does.
     */
    fun withdrawnForPreview(name: String): String = tr("Your request to $name was taken back", "$name-এ আপনার অনুরোধ ফেরত নেওয়া হয়েছে")
}
