/*
 * Supplies every user-facing text for the phone's PIN lock: its settings entry, setting and
 * changing the PIN, the lock screen, the logout path for a forgotten PIN, and the notices after a
 * wipe or reset. Each function passes an English and a Bengali version of the same message to tr.
 * Numbers in the Bengali versions go through num, while the English versions insert them as they
 * are. Most functions return fixed text; only a few choose between messages or build one from the
 * values they are given.
 */
package com.garreto.blood.shop.counter

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

object StaffText {
    fun title() = tr("PIN lock", "পিন লক")
    /**
     * When on is false, the subtitle does more than say "Off": it tells the user that setting a
     * PIN is what turns the lock on.
     */
    fun entrySub(on: Boolean) = if (on) tr("On", "চালু")
                                else tr("Off — set a PIN to lock Lifolo on this phone",
                                        "বন্ধ — এই ফোনে Lifolo লক করতে পিন দিন")
    fun intro() = tr("Your own phone's lock. With a PIN, Lifolo locks when opened and after 10 minutes without use. For staff at the shop, make a phone a shop device instead.",
                     "আপনার নিজের ফোনের লক। পিন দিলে Lifolo খোলার সময় আর ১০ মিনিট ব্যবহার না হলে লক হয়ে যায়। দোকানে কর্মীদের জন্য একটা ফোনকে দোকানের যন্ত্র করুন।")

    fun on() = tr("On", "চালু")
    fun off() = tr("Off", "বন্ধ")
    /**
     * The prefix is joined to whichever of on() or off() applies, so true gives "PIN lock: On".
     */
    fun lockState(on: Boolean) = tr("PIN lock: ", "পিন লক: ") + if (on) on() else off()

    fun yourPin() = tr("Your PIN", "আপনার পিন")
    fun setNow() = tr("Set PIN", "পিন দিন")
    fun changePin() = tr("Change PIN", "পিন বদলান")
    fun turnOff() = tr("Turn off PIN lock", "পিন লক বন্ধ করুন")
    fun turnOffAsk() = tr("Turn off the PIN lock?", "পিন লক বন্ধ করবেন?")
    fun turnOffBody() = tr("The PIN is removed. Anyone holding this phone can open Lifolo.",
                           "পিন মুছে যাবে। ফোন হাতে পেলে যে কেউ Lifolo খুলতে পারবে।")
    fun later() = tr("Later", "পরে")

    fun newPin() = tr("New PIN (4–6 digits)", "নতুন পিন (৪–৬ সংখ্যা)")
    fun againPin() = tr("PIN again", "আবার পিন")
    fun currentPinTitle() = tr("Enter your current PIN", "এখনকার পিন দিন")
    fun currentPinBody() = tr("Confirm with the current PIN before the PIN lock changes.",
                              "পিন লক বদলানোর আগে এখনকার পিন দিয়ে নিশ্চিত করুন।")
    fun save() = tr("Save", "সেভ করুন")
    fun cancel() = tr("Cancel", "বাতিল")

    fun pinShort() = tr("Use 4 to 6 digits", "৪ থেকে ৬টা সংখ্যা দিন")
    fun pinMismatch() = tr("The two PINs do not match", "দুটো পিন মেলেনি")
    fun pinSaved() = tr("PIN saved", "পিন সেভ হয়েছে")
    /**
     * Only "store_failed" has its own message. Any other code, including an unknown one, falls
     * back to the 4-to-6-digit hint from pinShort.
     */
    fun setError(code: String) = when (code) {
        "store_failed" -> tr("This phone can't keep a PIN safely. PIN lock is not available on it.",
                             "এই ফোনে পিন নিরাপদে রাখা যাচ্ছে না। এই ফোনে পিন লক চলবে না।")
        else -> pinShort()
    }

    fun enterPin() = tr("Enter PIN", "পিন দিন")
    fun lockHint() = tr("Enter your PIN to open Lifolo.", "Lifolo খুলতে আপনার পিন দিন।")
    fun wrongPin() = tr("Wrong PIN", "ভুল পিন")
    /**
     * The value of s is shown as given, so the caller must already have converted it to seconds.
     */
    fun waitPin(s: Long) = tr("Too many tries. Try again in $s seconds.",
                              "অনেকবার ভুল। ${num(s)} সেকেন্ড পর আবার চেষ্টা করুন।")
    /**
     * left is shown as given. For example, 3 gives "3 wrong tries left."
     */
    fun wipeWarn(left: Int) = tr("$left wrong tries left. After that you are logged out and must log in again.",
                                 "আর ${num(left)}বার ভুল হলে লগআউট হবে, আবার লগইন করতে হবে।")
    fun wiped() = tr("Too many wrong PINs. Logged out — log in again.",
                     "অনেকবার ভুল পিন। লগআউট হয়েছে — আবার লগইন করুন।")
    fun broken() = tr("The PIN can't be read on this phone. Log out, log in again and set a new PIN.",
                      "এই ফোনে পিন পড়া যাচ্ছে না। লগআউট করে আবার লগইন করুন, তারপর নতুন পিন দিন।")
    fun unlock() = tr("Unlock", "খুলুন")
    fun logout() = tr("Log out", "লগআউট")

    fun forgot() = tr("Forgot PIN? Log out", "পিন ভুলে গেছেন? লগআউট করুন")
    fun forgotAsk() = tr("Log out of this phone?", "এই ফোন থেকে লগআউট করবেন?")
    fun forgotBody() = tr("The PIN lock is removed and you are logged out. Log in again with the code sent to your email. Receipts already given stay on the server.",
                          "পিন লক মুছে লগআউট হবে। আপনার ইমেইলে আসা কোড দিয়ে আবার লগইন করবেন। দেওয়া রসিদ সার্ভারে থেকে যায়।")
    fun forgotHint() = tr("Log in again with the email code, then set a new PIN.",
                          "ইমেইলের কোড দিয়ে আবার লগইন করে নতুন পিন দিন।")
    fun forgotNote() = tr("Forgot the PIN? Log out from the lock screen and log in again with your email.",
                          "পিন ভুলে গেলে: লক পর্দা থেকে লগআউট করে ইমেইল দিয়ে আবার লগইন করুন।")

    // Shown after the 10-wrong-PIN wipe.
    fun wipedTitle() = tr("10 wrong PINs on this phone",
                          "এই ফোনে ১০ বার ভুল পিন")
    /**
     * Builds the wipe notice from up to two optional pieces, each starting with a space so it fits
     * straight into the sentence. For example, lastDayMs of 0 and safe of 2 drop the date and add
     * only the sentence about 2 kept entries after "logged out.".
     */
    fun wipedBody(lastDayMs: Long, safe: Int): String {
        // A timestamp of zero or less leaves out the bracketed day and time. The same formatted
        // string is placed in both languages.
        val when_ = if (lastDayMs > 0)
            " (${Rules.formatDayDhaka(lastDayMs)}, ${Rules.formatTime(lastDayMs)})" else ""
        // When safe is zero or negative, the whole sentence about kept offline entries is left
        // out.
        val save = if (safe > 0)
            tr(" $safe unsent offline entries were kept and are being sent to the server now.",
               " ইন্টারনেট ছাড়া লেখা ${num(safe)}টা কাজ (না পাঠানো) রাখা ছিল — এখন সার্ভারে পাঠানো হচ্ছে।")
        else ""
        return tr("Someone entered a wrong PIN 10 times$when_, so this phone was logged out.$save Check today's receipts, then set a new PIN.",
                  "কেউ ১০ বার ভুল পিন দিয়েছিলেন$when_, তাই এই ফোন লগআউট হয়েছিল।$save আজকের রসিদ মিলিয়ে দেখুন, তারপর নতুন পিন দিন।")
    }

    /**
     * resetTitle and resetBody form the notice shown after logging in again following a forgotten
     * PIN, separate from the wipe notice.
     */
    fun resetTitle() = tr("PIN lock was removed", "পিন লক মুছে গেছে")
    fun resetBody() = tr("You logged in again after a forgotten PIN. Set a new PIN if you want the lock again.",
                         "পিন ভুলে যাওয়ার পর আবার লগইন করেছেন। আবার লক চাইলে নতুন পিন দিন।")
    fun ok() = tr("OK", "ঠিক আছে")

    /**
     * lockNow is the label for locking by hand, and locked is the text shown while the app is
     * locked.
     */
    fun lockNow() = tr("Lock now", "এখনই লক করুন")
    fun locked() = tr("Lifolo is locked", "Lifolo লক করা")
}
