/*
 * Holds every patient- and shop-facing string of the photo prescription order flow. Each function
 * hands tr an English wording and a Bangla wording of the same sentence. Because they are
 * functions rather than stored values, every call goes through tr again.
 */
package com.garreto.blood.rx

import com.garreto.blood.core.tr

/** Every patient-facing string of the photo-prescription-order flow. */
object PhotoOrderText {
    fun pageCard(): String = tr(
        "Paper prescription? Send a photo to a pharmacy that delivers.",
        "কাগজের প্রেসক্রিপশন? ছবি তুলে ডেলিভারি দেওয়া ফার্মেসিতে পাঠান।")

    fun title(): String = tr("Send a prescription photo", "প্রেসক্রিপশনের ছবি পাঠান")

    fun sendPhoto(): String = tr("Send a photo of a paper prescription",
        "কাগজের প্রেসক্রিপশনের ছবি পাঠান")

    fun changePhoto(): String = tr("Change photo", "ছবি বদলান")
    fun addPhoto(): String = tr("Add photo", "ছবি দিন")
    fun addWithCode(): String = tr("Add with the code", "কোড দিয়ে যোগ করুন")
    fun section(): String = tr("Photo prescription orders", "ছবির প্রেসক্রিপশনের অর্ডার")
    fun tag(): String = tr("Prescription photo", "প্রেসক্রিপশনের ছবি")
    /**
     * Goes with the cap in PhotoOrderRules, where encode returns null once the Base64 text passes
     * MAX_PHOTO_CHARS (614,400 characters).
     */
    fun tooLarge(): String = tr("The photo is too large", "ছবি অনেক বড়")
    /**
     * This wording sits beside the consent flag that PhotoOrderRules.canSend requires to be true,
     * so both languages must keep stating the same terms.
     */
    fun consent(): String = tr(
        "I agree: only this pharmacy sees the photo, and it is deleted by itself 30 days after the order ends.",
        "রাজি: ছবিটা শুধু এই ফার্মেসি দেখবে, আর অর্ডার শেষের ৩০ দিন পরে নিজে থেকে মুছে যাবে।")

    /**
     * The shop name is inserted as given. In Bangla it is joined straight to the "-এ" suffix, so a
     * name with trailing spaces shows a gap.
     */
    fun sent(shop: String): String = tr(
        "Sent to $shop. They will reply with what they have and the price.",
        "$shop-এ পাঠানো হয়েছে। কী আছে আর দাম জানাবে।")

    fun seePhoto(): String = tr("See photo", "ছবি দেখুন")
    fun seeShop(): String = tr("See the prescription photo", "প্রেসক্রিপশনের ছবি দেখুন")
    fun accept(): String = tr("Accept the photo order", "ছবির অর্ডার গ্রহণ করুন")
    fun fitView(): String = tr("See the whole photo", "পুরো ছবি দেখুন")
    fun actualView(): String = tr("See it at actual size", "আসল মাপে দেখুন")

    fun noRx(): String = tr("No prescription from Carevia?", "Carevia-র প্রেসক্রিপশন নেই?")

    fun notOnline(): String = tr(
        "This pharmacy doesn't take online orders. Show the paper at the shop, or pick a pharmacy that delivers.",
        "এই ফার্মেসি অনলাইনে অর্ডার নেয় না। কাগজটা দোকানে দেখান, অথবা ডেলিভারি দেয় এমন ফার্মেসি বাছুন।")

    // ── whether the medicines arrived ──
    fun gotAsk(): String = tr("Did you get the medicines?", "ওষুধ পেয়েছেন?")
    /**
     * said and shopGot below count only the exact string "yes" as received. Any other value,
     * including an empty string or "Yes", reads as not received.
     */
    fun gotYes(): String = tr("Got them", "পেয়েছি")
    fun gotNo(): String = tr("Didn't get them", "পাইনি")

    /** The customer's own record of the answer. */
    fun said(got: String): String = when (got) {
        "yes" -> tr("You said: got them", "আপনি জানিয়েছেন: পেয়েছি")
        else -> tr("You said: didn't get them", "আপনি জানিয়েছেন: পাইনি")
    }

    /** …and the same answer in the shop's words. */
    fun shopGot(got: String): String = when (got) {
        "yes" -> tr("Patient: got them", "রোগী: পেয়েছেন")
        else -> tr("Patient: didn't get them", "রোগী: পাননি")
    }
    /**
     * The hint only describes the format. The real check is PhotoOrderRules.phoneOk through
     * Rules.normalizePhone, so this text must change if that rule does.
     */
    fun badPhone(): String = tr(
        "Enter a valid mobile number (01…, 11 digits)",
        "সঠিক মোবাইল নম্বর দিন (01 দিয়ে শুরু, ১১ সংখ্যা)")

    /**
     * This text and expiredLab differ only in the final sentence. The 24-hour window is stated
     * here in words, not computed.
     */
    fun expiredPharmacy(): String = tr(
        "No reply in 24 hours — the request closed. Send it to another pharmacy.",
        "২৪ ঘণ্টায় উত্তর আসেনি — অনুরোধ বন্ধ হয়েছে। অন্য ফার্মেসিতে পাঠান।")
    fun expiredLab(): String = tr(
        "No reply in 24 hours — the request closed. Send it to another lab.",
        "২৪ ঘণ্টায় উত্তর আসেনি — অনুরোধ বন্ধ হয়েছে। অন্য ল্যাবে পাঠান।")

    fun otherPharmacy(): String = tr("Send to another pharmacy", "অন্য ফার্মেসিতে পাঠান")

    fun unreadable(): String = tr("This photo can't be opened", "ছবিটি খোলা যাচ্ছে না")
    fun back(): String = tr("Back", "ফিরে যান")
}
