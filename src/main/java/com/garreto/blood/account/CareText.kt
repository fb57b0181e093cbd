/*
 * Builds the Care and caregivers screen copy, giving each string as an English and Bengali pair to
 * tr. event() picks a wording from the event name and whether the event's role is "patient", and
 * paused() turns a link's pause reason into a label or null.
 */
package com.garreto.blood.account

import com.garreto.blood.core.tr

/** Bilingual copy for the Care and caregivers screen. */
object CareText {

    /** Describes a care event from this side of the relationship. */
    fun event(e: CareEvent): String {
        // A blank name, including one of only spaces, falls back to a generic word, so a sentence
        // never has an empty gap where the name belongs.
        val other = e.otherName.ifBlank { tr("someone", "একজন") }
        val you = tr("You", "আপনি")
        // Role "patient" on the event selects the first set of wordings.
        val iAmCared = e.role == "patient"
        // Any event name other than the five listed falls to the "stepped back" wording, so an
        // unknown value still gets a sentence.
        return when (e.event) {
            "invited" -> if (iAmCared) tr("You invited $other", "আপনি $other-কে আমন্ত্রণ পাঠিয়েছেন")
                         else tr("$other invited you", "$other আপনাকে আমন্ত্রণ পাঠিয়েছেন")
            "accepted" -> if (iAmCared) tr("$other said yes", "$other রাজি হয়েছেন")
                          else tr("$you said yes to $other", "$you $other-এর আমন্ত্রণে রাজি হয়েছেন")
            "declined" -> if (iAmCared) tr("$other said no", "$other রাজি হননি")
                          else tr("$you said no to $other", "$you $other-এর আমন্ত্রণে রাজি হননি")
            "confirmed" -> if (iAmCared) tr("You confirmed $other as caregiver", "আপনি $other-কে কেয়ারগিভার হিসেবে নিশ্চিত করেছেন")
                           else tr("$other confirmed you as caregiver", "$other আপনাকে কেয়ারগিভার হিসেবে নিশ্চিত করেছেন")
            "removed" -> if (iAmCared) tr("You removed $other", "আপনি $other-কে সরিয়েছেন")
                         else tr("$other removed you", "$other আপনাকে সরিয়েছেন")
            else -> if (iAmCared) tr("$other stepped back", "$other সরে গেছেন")
                    else tr("$you stepped back from $other", "$you $other-এর কেয়ারগিভার থেকে সরে গেছেন")
        }
    }

    // A link waiting on the other person to confirm.
    fun waitPatient() = tr("You said yes — waiting for them to confirm", "আপনি রাজি হয়েছেন — ওঁর নিশ্চিত করার অপেক্ষায়")

    /**
     * accepted() and sent() follow the same order as steps(): the other person says yes first, and
     * the link starts only after confirmation.
     */
    fun accepted() = tr("Done. It starts once they confirm.", "হয়ে গেছে। উনি নিশ্চিত করলে চালু হবে।")

    fun sent() = tr("Sent. When they say yes, you confirm here and it starts.", "পাঠানো হয়েছে। তিনি রাজি হলে এখানে নিশ্চিত করুন, তখন চালু হবে।")
    fun saidYes() = tr("Said yes — confirm", "রাজি হয়েছেন — নিশ্চিত করুন")

    /**
     * The name is inserted unchanged into both languages.
     */
    fun confirmed(name: String) = tr("$name is now your caregiver", "$name এখন আপনার কেয়ারগিভার")
    fun confirm() = tr("Confirm", "নিশ্চিত করুন")
    fun addAnother() = tr("Add a caregiver", "কেয়ারগিভার যোগ করুন")

    // Why a link is paused, or null if it is not.
    fun paused(reason: String?): String? = when (reason) {
        "consent" -> tr("Paused: they withdrew their health-data consent",
            "থেমে আছে: উনি স্বাস্থ্য তথ্যের সম্মতি তুলে নিয়েছেন")
        // Null and empty both mean a working link, so no label is shown. Any other reason reads as
        // the account being off. For example, paused("x") returns the account-off text.
        null, "" -> null
        else -> tr("Paused: their account is off right now",
            "থেমে আছে: ওঁর অ্যাকাউন্ট এখন বন্ধ")
    }

    fun steps() = tr("How it works: you invite by email → they say yes → you see their name here and confirm. An invitation waits 14 days.",
        "যেভাবে চলে: ইমেইলে আমন্ত্রণ পাঠান → তিনি রাজি হন → এখানে তাঁর নাম দেখে নিশ্চিত করুন। আমন্ত্রণ ১৪ দিন থাকে।")
    fun inviteHint() = tr("They'll get a notification. When they say yes, you confirm and it starts.",
        "তিনি নোটিফিকেশন পাবেন। তিনি রাজি হলে আপনি নিশ্চিত করবেন, তখন চালু হবে।")
}
