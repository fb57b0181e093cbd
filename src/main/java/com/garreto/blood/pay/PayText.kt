/*
 * Turns the server's payment keys (wallet names, business kinds, account types, statuses,
 * purposes, refund and reject reasons, error codes) into English/Bangla display text for the
 * manual-send payment screens, and assembles the longer strings those screens show. Every wording
 * goes to tr as an English/Bangla pair; composite helpers such as numberLabel, sheetSteps, steps
 * and refundPolicy call the single-key mappers (method, whose, verb, type, dialCode) and join the
 * results. bizStatus falls back to status, and error falls back to BizPayText and then to the
 * throwable's own text. The object holds no mutable state, and calls can come in any order.
 */
package com.garreto.blood.pay

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceText

/** Wording for the manual-send payment screens, in English and Bangla. */
object PayText {

    /**
     * Unknown wallet keys come back unchanged, so a newly added wallet shows its raw key until a
     * branch is added here.
     */
    fun method(m: String) = when (m) {
        "bkash" -> tr("bKash", "বিকাশ")
        "nagad" -> tr("Nagad", "নগদ (মোবাইল)")
        "rocket" -> tr("Rocket", "রকেট")
        "upay" -> tr("Upay", "উপায়")
        else -> m
    }

    /** "<whose> <method> (<verb>[ — Merchant])"; blank parts are left out. */
    fun numberLabel(kind: String, m: PayMethod): String {
        // whose returns an empty string for kinds it does not list, such as "home", and the blank
        // filter drops it so the label does not start with a space. Example: kind "pharmacy",
        // method "nagad", in English gives "Pharmacy's Nagad".
        val owner = listOf(whose(kind), method(m.method))
            .filter { it.isNotBlank() }
            .joinToString(" ")
        // The merchant suffix repeats type's wording inside the brackets. Example: lab, bkash,
        // merchant gives "Lab's bKash (Payment — Merchant)"; a personal account gives "... (Send
        // Money)".
        return "$owner (${verb(m.type)}${if (m.type == "merchant") " — ${type("merchant")}" else ""})"
    }

    /**
     * Only the exact value "merchant" counts as a merchant account; every other type, including a
     * blank one, gets the send-money verb.
     */
    fun verb(type: String) = if (type == "merchant") tr("Payment", "পেমেন্ট")
        else tr("Send Money", "সেন্ড মানি")

    /** "The pharmacy" — who owns the number the patient is about to send to. */
    fun who(kind: String): String = when (kind) {
        "lab" -> tr("The lab", "ল্যাব")
        "pharmacy" -> tr("The pharmacy", "ফার্মেসি")
        "chamber" -> tr("The doctor", "ডাক্তার")
        "ambulance" -> tr("The driver", "চালক")
        "home" -> tr("They", "উনি")
        else -> tr("They", "প্রতিষ্ঠান")
    }

    /** Possessive lead-in for the number label: "Pharmacy's ...". */
    fun whose(kind: String): String = when (kind) {
        "lab" -> tr("Lab's", "ল্যাবের")
        "pharmacy" -> tr("Pharmacy's", "ফার্মেসির")
        "chamber" -> tr("Doctor's", "ডাক্তারের")
        "ambulance" -> tr("Driver's", "চালকের")
        else -> ""
    }

    /**
     * Shorter label for the payment sheet, without the owner. Example: a merchant bkash account
     * gives "bKash number · Merchant".
     */
    fun sheetNumberLabel(m: PayMethod): String {
        // The local name shadows the method function only inside this body.
        val method = method(m.method)
        // The English and Bangla templates each embed the already translated wallet name before tr
        // picks between them.
        return "${tr("$method number", "$method নম্বর")} · ${type(m.type)}"
    }

    /**
     * The name is inserted exactly as given, with no trimming or fallback.
     */
    fun sentBy(name: String) = tr(
        "Sent by caregiver $name",
        "কেয়ারগিভার $name পাঠিয়েছেন")

    /** Ledger line when someone else paid it. */
    val SENT_BY_CARE: String get() = tr(
        "Sent by a caregiver from their own wallet",
        "কেয়ারগিভার নিজের ওয়ালেট থেকে পাঠিয়েছেন")

    /**
     * Builds the numbered instructions for the payment sheet; biz names the business in the final
     * step, and amountText is already formatted by the caller.
     */
    fun sheetSteps(m: PayMethod, amountText: String, biz: String): List<String> {
        val method = method(m.method)
        // Uses the wallet key itself, not the translated name, because dialCode matches on the raw
        // key.
        val dial = dialCode(m.method)
        // The wallet's own menu item, shown untranslated
        val action = if (m.type == "merchant") "Payment" else "Send Money"
        // A blank amount is replaced by a generic word, so the step still reads as a sentence.
        val amt = amountText.ifBlank { tr("Amount", "টাকা") }
        // The merchant-only reference step is null for personal accounts and filterNotNull removes
        // it, so personal accounts get four steps and merchant accounts five, always in this
        // order.
        return arrayOf(
            tr("Open $method (or dial $dial) and choose \"$action\"",
                "$method অ্যাপ (বা $dial) খুলে \"$action\" করুন"),
            tr("Send $amt to the number above",
                "উপরের নম্বরে $amt পাঠান"),
            if (m.type == "merchant") tr("For \"Payment\", write the reference shown above if asked",
                "\"Payment\"-এ রেফারেন্স চাইলে উপরের রেফারেন্স লিখুন") else null,
            tr("Write the TrxID from the SMS and the last 4 digits of the number you sent from, then tap \"I've sent\"",
                "মেসেজে আসা TrxID আর যে নম্বর থেকে পাঠিয়েছেন তার শেষ ৪ অঙ্ক লিখে \"পাঠিয়েছি\" চাপুন"),
            tr("When $biz checks it, it shows \"Paid\" and you get the receipt",
                "$biz মিলিয়ে নিলে \"পরিশোধিত\" দেখাবে, রসিদও পাবেন"),
        ).filterNotNull()
    }

    /** USSD code of the wallet; anything unknown falls back to Upay's. */
    fun dialCode(method: String) = when (method) {
        "bkash" -> "*247#"
        "nagad" -> "*167#"
        "rocket" -> "*322#"
        else -> "*268#"
    }

    /** Short reason why money is owed back. */
    fun dueWhy(w: String) = when (w) {
        "cancelled_by_business" -> tr("they cancelled", "তাঁরা বাতিল করেছেন")
        "cancelled_in_time" -> tr("you cancelled in time", "আপনি সময়মতো বাতিল করেছেন")
        "biz_cancelled" -> tr("they cancelled", "তাঁরা বাতিল করেছেন")
        "patient_cancelled_in_time" -> tr("you cancelled in time", "আপনি সময়মতো বাতিল করেছেন")
        "review_not_done" -> tr("the doctor did not look in time", "ডাক্তার সময়মতো দেখেননি")
        "report_withdrawn" -> tr("the lab took the report back", "ল্যাব রিপোর্ট তুলে নিয়েছে")
        "patient_cancelled" -> tr("you cancelled in time", "আপনি সময়মতো বাতিল করেছেন")
        "business_cancelled" -> tr("they cancelled", "তাঁরা বাতিল করেছেন")
        "declined" -> tr("they cancelled", "তাঁরা বাতিল করেছেন")
        "withdrawn" -> tr("order cancelled", "অর্ডার বাতিল")
        "overpaid" -> tr("more than was due", "বাকির চেয়ে বেশি এসেছে")
        "order_cancelled" -> tr("order cancelled", "অর্ডার বাতিল")
        "receipt_voided" -> tr("receipt cancelled", "রসিদ বাতিল")
        "biz_closed" -> tr("they can't take payments now", "তাঁরা এখন টাকা নিতে পারেন না")
        "closed" -> tr("it was closed", "বন্ধ হয়ে গেছে")
        "collection_cancelled" -> tr("collection cancelled", "নমুনা নেওয়া বাতিল")
        "not_delivered" -> tr("not delivered", "পৌঁছায়নি")
        "booking_not_taken" -> tr("the booking was not taken", "বুকিং নেওয়া হয়নি")
        else -> w.replace('_', ' ')
    }

    /** Status label as the business sees it; falls back to the patient's wording. */
    fun bizStatus(s: String) = when (s) {
        "claimed" -> tr("Patient says sent — check", "রোগী বলছেন পাঠিয়েছেন — মিলিয়ে নিন")
        "rejected" -> tr("You said not received", "পাননি বলেছেন")
        "refund_due" -> tr("Refund owed", "ফেরত দিতে হবে")
        "refund_claimed" -> tr("Refund sent — waiting for patient",
            "ফেরত পাঠিয়েছেন — রোগীর অপেক্ষা")
        "open" -> tr("Not sent yet", "এখনো পাঠাননি")
        else -> status(s)
    }

    /** User-facing text for a failed payment call. */
    fun error(e: Throwable): String {
        // A throwable that is not a ServerError, or one whose code is null, ends up with the empty
        // code; none of the listed keys match it, so it goes to the else branch.
        val code = (e as? ServerError)?.code ?: ""
        // Several codes share one wording on purpose, for example the three rate-limit codes and
        // the two expiry codes. Codes not listed are first offered to BizPayText.error; when that
        // returns null, the throwable's userText is used, with a generic message as its fallback.
        return when (code) {
            "pay_paused" -> tr("Online payments are paused for this business — pay in cash.",
                "এই প্রতিষ্ঠানের অনলাইন পেমেন্ট এখন বন্ধ — নগদে দিন।")
            "rate_limited" -> tr("Too many tries — try again later.",
                "অনেকবার চেষ্টা হয়েছে — কিছুক্ষণ পরে আবার চেষ্টা করুন।")
            "reauth_required" -> tr("Log in again to change payment numbers.",
                "পেমেন্টের নম্বর বদলাতে আবার লগইন করুন।")
            "sender_digits" -> LAST4_HINT
            "expired" -> tr("Time for this payment is over.",
                "এই পেমেন্টের সময় শেষ।")
            "pay_one_open" -> tr("Finish your other payment that's being checked first.",
                "যাচাই চলা আগের পেমেন্টটা আগে শেষ হোক।")
            "nothing_due" -> tr("Nothing is due.", "কোনো বাকি নেই।")
            "trx_format" -> tr("Check the TrxID — copy it from the message.",
                "TrxID মিলিয়ে দেখুন — মেসেজ থেকে হুবহু লিখুন।")
            "method" -> tr("Choose one of the numbers shown here.",
                "এখানে দেখানো নম্বরগুলোর একটা বেছে নিন।")
            "pgw_unavailable" -> tr("Online payment isn't available now.",
                "অনলাইন পেমেন্ট এখন চালু নেই।")
            "too_many" -> tr("Too many tries — try again later.",
                "অনেকবার চেষ্টা হয়েছে — কিছুক্ষণ পরে আবার চেষ্টা করুন।")
            "invalid_trx" -> tr("Check the TrxID.", "TrxID মিলিয়ে দেখুন।")
            "pay_trx" -> tr("Check the TrxID.", "TrxID মিলিয়ে দেখুন।")
            "already_paid" -> tr("This is already paid.", "এটা আগেই পরিশোধ হয়েছে।")
            "pay_state" -> tr("Can't be done now — refresh and check.",
                "এই অবস্থায় করা যায় না — রিফ্রেশ করে দেখুন।")
            "pay_claim_rate" -> tr("Too many tries — try again later.",
                "অনেকবার চেষ্টা হয়েছে — কিছুক্ষণ পরে আবার চেষ্টা করুন।")
            "feature_off" -> tr("This is coming soon", "এই সুবিধা শিগগির আসছে")
            "state" -> tr("Can't be done now — refresh and check.",
                "এই অবস্থায় করা যায় না — রিফ্রেশ করে দেখুন।")
            "no_methods" -> NO_NUMBERS
            "pay_expired" -> tr("Time for this payment is over.",
                "এই পেমেন্টের সময় শেষ।")
            "no_amount" -> tr("There's no amount yet — write the bill first.",
                "এখনো টাকার অঙ্ক নেই — আগে বিল/ওষুধ লিখুন।")
            "pay_claim_limit" -> tr("Finish your other payment that's being checked first.",
                "যাচাই চলা আগের পেমেন্টটা আগে শেষ হোক।")
            "pay_ref_used" -> tr("This TrxID was already claimed here. If you sent it yourself, report it — don't send money again.",
                "এই TrxID দিয়ে এখানে আগে দাবি হয়েছে। আপনি নিজে পাঠিয়ে থাকলে রিপোর্ট করুন — আবার টাকা পাঠাবেন না।")
            "demo_number" -> tr("Demo accounts use demo numbers (0120000XXXX) only.",
                "ডেমো অ্যাকাউন্টে শুধু ডেমো নম্বর (0120000XXXX) চলে।")
            "pay_no_methods" -> tr("They haven't set a payment number yet. Pay in cash.",
                "তাঁরা এখনো পেমেন্টের নম্বর দেননি। নগদে দিন।")
            "no_payment_blood" -> tr("There's no payment for blood.",
                "রক্তের জন্য কোনো পেমেন্ট নেই।")
            "owner_only" -> tr("Only the owner can do this.",
                "এটা শুধু মালিক করতে পারেন।")
            "pay_ref_rejected" -> tr("They said they didn't get this TrxID — report it.",
                "এই TrxID দোকান বাতিল করেছে — রিপোর্ট করুন।")
            "not_finished" -> tr("The fare can be paid after the trip is finished.",
                "ট্রিপ শেষ হওয়ার পরেই ভাড়া দেওয়া যায়।")
            "checks_required" -> tr("Tick all three checks first.",
                "আগে তিনটা মিলেই টিক দিন।")
            "pay_frozen" -> PayFreezeText.frozen()
            else -> BizPayText.error(code)
                ?: e.userText(tr("Something went wrong", "সমস্যা হয়েছে"))
        }
    }

    /**
     * Reminder to check the number again before sending.
     */
    val RECHECK: String get() = tr("Check the number again before you send",
        "পাঠানোর আগে নম্বরটা আবার মিলিয়ে নিন")
    /**
     * Shown when an advance is larger than the chamber's visit fee.
     */
    val ADVANCE_OVER_FEE: String get() = tr("The advance can't be more than the chamber's visit fee",
        "অগ্রিম চেম্বারের ভিজিট ফি-র চেয়ে বেশি হতে পারে না")
    val BOOKING_STOPPED: String get() = tr("Booking stopped for now", "আপাতত বুকিং বন্ধ")

    /**
     * Confirmation after a patient reports that the doctor was absent; the text says more reports
     * from the same day lead to refunds.
     */
    val ABSENT_DONE: String get() = tr("Thank you — noted. If more patients of that day say so, the doctor must refund the advances.",
        "জানানো হয়েছে। সেদিনের আরও রোগী জানালে ডাক্তারকে অগ্রিম ফেরত দিতে হবে।")
    /**
     * Tells owners that a new or changed number only takes effect after 24 hours, and requests
     * already sent keep the old number.
     */
    val COOL_OFF: String get() = tr("A new or changed number starts after 24 hours. Requests already sent keep the old number.",
        "নতুন বা বদলানো নম্বর ২৪ ঘণ্টা পর চালু হবে। আগে পাঠানো অনুরোধে আগের নম্বরই থাকবে।")
    /**
     * Button label; the step texts above quote the same words.
     */
    val SENT: String get() = tr("I've sent", "পাঠিয়েছি")

    /** Keys for the report-a-number reasons, in display order. */
    val REPORT_REASONS = listOf("not_confirmed", "asked_other_number", "no_refund",
        "asked_more", "wrong_number", "scam", "other")
    /**
     * Maps the keys in REPORT_REASONS; "other" and any key not listed both fall to "Other".
     */
    fun reportReason(r: String) = when (r) {
        "not_confirmed" -> tr("I paid but they say they didn't get it", "টাকা দিয়েছি, কিন্তু বলছে পায়নি")
        "asked_other_number" -> tr("Asked me to pay to another number", "অন্য নম্বরে টাকা চেয়েছে")
        "no_refund" -> tr("Refund not received", "ফেরত পাইনি")
        "asked_more" -> tr("Asked for more than agreed", "কথার চেয়ে বেশি চেয়েছে")
        "wrong_number" -> tr("The number here is wrong / someone else's", "এখানের নম্বরটা ভুল / অন্য কারও")
        "scam" -> tr("Looks like a scam", "প্রতারণা মনে হচ্ছে")
        else -> tr("Other", "অন্যান্য")
    }

    /**
     * Banner for demo accounts.
     */
    val DEMO: String get() = tr("DEMO — don't send real money", "ডেমো — আসল টাকা পাঠাবেন না")

    /**
     * Push notifications use this fixed title together with PUSH_BODY.
     */
    val PUSH_TITLE: String get() = tr("Payment update — Medora", "পেমেন্ট আপডেট — মেডোরা")
    // Push body carries no amounts or details
    val PUSH_BODY: String get() = tr("Open the app to see it", "অ্যাপ খুলে দেখুন")

    /**
     * Reassurance shown on the payment screens; it also points to paying in cash.
     */
    val DIRECT: String get() = tr(
        "The money goes straight to them. Medora doesn't hold or take any of it. You can always pay in cash instead.",
        "টাকা সরাসরি তাঁদের কাছে যায়। Medora টাকা রাখে না, কিছু কাটে না। চাইলে নগদেও দিতে পারেন।")
    /**
     * Standing warning against sharing PIN or OTP.
     */
    val NO_PIN: String get() = tr("Medora never asks for your PIN, OTP or money.",
        "Medora কখনো PIN, OTP বা টাকা চায় না।")
    /**
     * Warns against paying a number given outside the app.
     */
    val ONLY_HERE: String get() = tr(
        "Send money only to the number shown here. If anyone gives another number in chat or on the phone, don't send — report it.",
        "শুধু এখানে দেখানো নম্বরে টাকা পাঠান। কেউ চ্যাটে বা ফোনে অন্য নম্বর দিলে পাঠাবেন না, রিপোর্ট করুন।")
    /**
     * The "sender_digits" error reuses this text, so changing it changes both places.
     */
    val LAST4_HINT: String get() = tr("The last 4 digits of the number you sent from",
        "যে নম্বর থেকে পাঠিয়েছেন, তার শেষ ৪ সংখ্যা")
    /**
     * The "no_methods" error also shows this text.
     */
    val NO_NUMBERS: String get() = tr("They aren't taking online payments yet — pay in cash.",
        "এই প্রতিষ্ঠান এখনো অনলাইন পেমেন্ট নিচ্ছে না — নগদে দিন।")
    /**
     * Label for the merchant reference.
     */
    val REFERENCE: String get() = tr("Reference", "রেফারেন্স")
    /**
     * Confirmation shown to the business after it records a refund.
     */
    val REFUND_SAVED: String get() = tr("Refund saved. The patient will be told.",
        "ফেরত লেখা হয়েছে। রোগীকে জানানো হবে।")
    /**
     * Label for the TrxID input field.
     */
    val FIELD_TRX: String get() = tr("Transaction ID (TrxID)", "ট্রানজেকশন আইডি (TrxID)")
    /**
     * Help text under the TrxID field.
     */
    val TRX_HELP: String get() = tr("It is in the SMS your wallet sent after the payment", "টাকা পাঠানোর পর ওয়ালেটের SMS-এ আছে")
    /**
     * Label for the last-4-digits input field.
     */
    val FIELD_LAST4: String get() = tr("Last 4 digits of your number", "আপনার নম্বরের শেষ ৪ সংখ্যা")
    /**
     * Help text under the last-4-digits field.
     */
    val LAST4_HELP: String get() = tr("Of the number you sent the money from", "যে নম্বর থেকে টাকা পাঠিয়েছেন")
    /**
     * Heading above the step list.
     */
    val STEPS_HEAD: String get() = tr("Steps", "ধাপগুলো")

    /**
     * Same rule as verb: anything that is not exactly "merchant" is shown as Personal.
     */
    fun type(t: String) = if (t == "merchant") tr("Merchant", "মার্চেন্ট")
        else tr("Personal", "পার্সোনাল")

    /**
     * Unknown purposes get the generic "Payment" label rather than the raw key.
     */
    fun purpose(p: String) = when (p) {
        "booking_advance" -> tr("Serial advance", "সিরিয়ালের অগ্রিম")
        "invoice_due" -> tr("Receipt due", "রসিদের বাকি")
        "chamber_fee" -> tr("Online chamber fee", "অনলাইন চেম্বারের ফি")
        "delivery" -> tr("Medicines (home delivery)", "ওষুধের দাম (হোম ডেলিভারি)")
        "lab" -> tr("Test bill", "পরীক্ষার বিল")
        "report_review" -> tr("Report review fee", "রিপোর্ট দেখার ফি")
        "ambulance_fare" -> tr("Ambulance fare", "অ্যাম্বুলেন্স ভাড়া")
        "home_visit" -> tr("Home care", "বাসায় সেবা")
        else -> tr("Payment", "পেমেন্ট")
    }

    /**
     * Patient-side status wording. Unknown statuses are returned raw, and bizStatus relies on this
     * function for the statuses it does not reword, such as confirmed, expired, refunded and
     * cancelled.
     */
    fun status(s: String) = when (s) {
        "open" -> tr("Not sent", "পাঠানো হয়নি")
        "claimed" -> tr("Being checked", "যাচাই হচ্ছে")
        "confirmed" -> tr("Paid", "পরিশোধিত")
        "rejected" -> tr("Not received", "পাননি")
        "expired" -> tr("Expired", "সময় শেষ")
        "refund_due" -> tr("Refund owed", "ফেরত পাওনা")
        "refund_claimed" -> tr("Refund sent?", "ফেরত পাঠিয়েছে বলছে")
        "refunded" -> tr("Refunded", "ফেরত দেওয়া হয়েছে")
        "cancelled" -> tr("Cancelled", "বাতিল")
        else -> s
    }

    /**
     * Builds the refund promise for one request from its purpose, then always adds the sentence
     * about who refunds and to which number.
     */
    fun refundPolicy(r: PayRequest): String {
        // For booking advances a deadline clause is added only when refundableUntil is positive;
        // zero or less leaves it out. The English and Bangla fragments are split around the same
        // formatted date so each language keeps its own word order: English reads "; cancel before
        // <date> and you get it back too", Bangla puts the date before its suffix.
        val policy = when (r.purpose) {
            "booking_advance" -> tr("If the doctor cancels, you get it all back", "ডাক্তার বাতিল করলে পুরো টাকা ফেরত") +
                (if (r.refundableUntil > 0L)
                    tr("; cancel before ", "; আপনি ") + InvoiceText.dateTime(r.refundableUntil, isBangla()) +
                    tr(" and you get it back too", "-এর আগে বাতিল করলেও ফেরত") else "") +
                tr(". Not paying the advance doesn't cancel the booking.", "। অগ্রিম না দিলেও বুকিং বাতিল হয় না।")
            "delivery" -> tr("If the medicines don't come or the order is cancelled, you get it all back.", "ওষুধ না এলে বা অর্ডার বাতিল হলে পুরো টাকা ফেরত পাওনা।")
            "lab" -> tr("If the sample isn't taken or the test is cancelled, you get it all back.", "নমুনা না নিলে বা পরীক্ষা বাতিল হলে পুরো টাকা ফেরত পাওনা।")
            "report_review" -> tr("If the doctor has not looked within 7 days, or the lab takes the report back before the doctor has, you get it all back.", "৭ দিনে ডাক্তার না দেখলে, বা ডাক্তার দেখার আগে ল্যাব রিপোর্ট তুলে নিলে পুরো টাকা ফেরত পাওনা।")
            "ambulance_fare" -> tr("Pay only the fare on your receipt. Asked for more? Report it.", "শুধু রসিদের ভাড়াটুকু দিন। বেশি চাইলে রিপোর্ট করুন।")
            "chamber_fee" -> tr("If the doctor cancels or doesn't join, the fee is yours to get back — report it if it doesn't come.", "ডাক্তার বাতিল করলে বা কলে না এলে ফি ফেরত পাওনা — না পেলে রিপোর্ট করুন।")
            else -> tr("Pay only what's due on your receipt.", "শুধু রসিদের বাকিটুকু দিন।")
        }
        // Joined with one space after the purpose sentence, which always ends in a full stop.
        return policy + " " + tr("Refunds come from them, to the number you paid from.", "ফেরত দেবেন তাঁরাই, যে নম্বর থেকে দিয়েছেন সেখানে।")
    }
    /**
     * Formats money through InvoiceText, passing the current isBangla value.
     */
    fun money(d: Double) = InvoiceText.money(d, isBangla())

    /** Last six ASCII letters/digits of the id, upper-cased. */
    fun refCode(id: String): String =
        id.filter { it in '0'..'9' || it in 'a'..'z' || it in 'A'..'Z' }
            .takeLast(6)
            .uppercase()

    /**
     * Shown when the current user paid on the patient's behalf.
     */
    val SENT_FOR_PATIENT: String get() = tr("You sent this for the patient", "আপনি রোগীর হয়ে পাঠিয়েছেন")
    /**
     * Unknown reject keys are returned raw rather than hidden.
     */
    fun rejectReason(r: String) = when (r) {
        "not_received" -> tr("Money didn't arrive", "টাকা আসেনি")
        "wrong_number" -> tr("Sent to a wrong number", "ভুল নম্বরে পাঠানো")
        "wrong_amount" -> tr("Wrong amount", "টাকার অঙ্ক মেলেনি")
        "other" -> tr("Other", "অন্যান্য")
        else -> r
    }

    /** ": <reason> — <note>", or empty when neither is given. */
    fun rejectSuffix(r: PayRequest): String {
        // A reason is translated only when it is present, and a blank note is dropped. Example:
        // "wrong_amount" with note "sent 500" gives "Wrong amount — sent 500"; with only the note
        // it gives "sent 500".
        val text = listOf(
            if (r.rejectReason.isNotBlank()) rejectReason(r.rejectReason) else "",
            r.rejectNote,
        ).filter { it.isNotBlank() }.joinToString(" — ")
        // Returns an empty string when there is nothing to show, so callers can append the result
        // straight after a status without checking first.
        if (text.isBlank()) return ""
        return ": $text"
    }

    /**
     * Produces a three-line step list; who is the display name from who(), not a kind key.
     */
    fun steps(m: PayMethod, amountText: String, who: String): List<String> {
        // Uses the translated wallet name, which then appears in both the first and second steps.
        val method = method(m.method)
        // The verb follows the same merchant rule as verb().
        val verb = verb(m.type)
        // Only the Bangla text puts the verb in quotes.
        val open = tr("Open $method and $verb", "$method অ্যাপে \"$verb\" করুন")
        // The dash and amount are added only when an amount is given.
        val amount = if (amountText.isNotBlank()) " — $amountText" else ""
        // Merchant accounts are called the merchant number so the patient matches the label shown
        // above.
        val toNumber = if (m.type == "merchant") tr(" to the merchant number above", " উপরের মার্চেন্ট নম্বরে")
            else tr(" to the number above", " উপরের নম্বরে")
        // Only the English text lowercases who, so "The pharmacy" reads "the pharmacy confirms
        // it"; the Bangla text uses who unchanged.
        return listOf(
            open + amount + toNumber,
            tr("Keep the TrxID from the $method message", "$method-এর মেসেজের TrxID রেখে দিন"),
            tr("Tap \"I've sent the money\" — ${who.lowercase()} confirms it",
                "\"টাকা পাঠিয়েছি\" চাপুন — $who মিলিয়ে নিশ্চিত করবেন"),
        )
    }

    /**
     * Describes the TrxID length rule for each wallet.
     */
    fun trxHint(method: String): String {
        // Only the exact key "bkash" gets the fixed 10-character rule.
        if (method == "bkash") {
            // Hint text for the fixed 10-character rule.
            return tr("A bKash TrxID has exactly 10 English letters/digits",
                "bKash-এর TrxID ঠিক ১০ অক্ষরের (ইংরেজি অক্ষর ও সংখ্যা)")
        }
        // Inside this body, method(method) calls the translating function with the parameter,
        // because the parameter is a String and not callable. Every wallet other than "bkash",
        // including unknown keys, gets the 6–20 character range.
        return tr("A ${method(method)} TrxID has 6–20 English letters/digits",
            "${method(method)}-এর TrxID ৬ থেকে ২০ অক্ষরের (ইংরেজি অক্ষর ও সংখ্যা)")
    }
}
