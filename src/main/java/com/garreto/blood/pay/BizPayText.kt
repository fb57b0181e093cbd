/*
 * Holds the user-facing text for a business's own payment gateway: its settings screen, patient
 * payment outcomes, refunds and gateway error codes. Each piece of text passes an English and a
 * Bangla version to tr. Every property has a custom getter, so tr is called again on each read
 * instead of once. The functions turn raw server values, such as status, provider, mode, change
 * kind, outcome and error code, into display text, and most of them fall back when a value is
 * unknown. Dates go through InvoiceText.dateTime with isBangla(), so a date is formatted to match
 * the language of the text around it.
 */
package com.garreto.blood.pay

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText

/** Bilingual (EN+BN) text for the business's own online payment gateway:
 *  settings, patient payment outcomes, refunds and error codes. */
object BizPayText {
    val TITLE get() = tr("Online payment (your own gateway)", "অনলাইন পেমেন্ট (নিজের গেটওয়ে)")
    val HELP_AUTO get() = tr(
        "When a patient pays online, the payment is confirmed and the receipt is made by itself — no TrxID to check.",
        "রোগী অনলাইনে পে করলে পেমেন্ট নিজে নিশ্চিত হয়, রসিদও নিজে তৈরি হয় — TrxID মেলাতে হয় না।"
    )
    val AUTO_BADGE get() = tr("Online (automatic)", "অনলাইনে (স্বয়ংক্রিয়)")
    val OPENED_OUTSIDE get() = tr(
        "The bKash page opened in your browser. When you finish, this updates by itself.",
        "বিকাশের পাতা ব্রাউজারে খুলেছে। পেমেন্ট শেষ হলে এখানে নিজে বদলাবে।"
    )
    val MANUAL_STAYS get() = tr(
        "Your bKash/Nagad numbers above stay as they are — patients can still send money by hand.",
        "উপরের বিকাশ/নগদ (মোবাইল) নম্বর আগের মতোই থাকবে — রোগী চাইলে নিজেও টাকা পাঠাতে পারবেন।"
    )
    val DIRECT_OWNER get() = tr(
        "Money goes straight to your merchant account; Ferncare never holds it.",
        "টাকা সরাসরি আপনার মার্চেন্ট অ্যাকাউন্টে যাবে; Ferncare টাকা রাখে না।"
    )
    /**
     * The text here matches the "active" case of status() in English, but the Bangla wording is
     * longer than the one status() uses.
     */
    val CONNECTED get() = tr("Connected ✓", "যুক্ত হয়েছে ✓")
    val NOT_SET get() = tr(
        "Not connected. Patients pay by sending money by hand.",
        "যুক্ত নেই। রোগীরা হাতে টাকা পাঠিয়ে জানান।"
    )
    val OFF_TEXT get() = tr(
        "Turned off. Patients pay by sending money by hand until you turn it on.",
        "বন্ধ আছে। চালু না করা পর্যন্ত রোগীরা হাতে টাকা পাঠাবেন।"
    )
    val UNAVAILABLE get() = tr(
        "Online payment can't be connected right now. Patients can still send money by hand.",
        "এখন অনলাইন পেমেন্ট যুক্ত করা যাচ্ছে না। রোগীরা হাতে টাকা পাঠাতে পারবেন।"
    )
    val PROBLEM_TEXT get() = tr(
        "bKash stopped accepting the saved details. Patients pay by hand until you change them.",
        "সংরক্ষিত তথ্য বিকাশ আর মানছে না। বদলানো পর্যন্ত রোগীরা হাতে টাকা পাঠাবেন।"
    )
    val APP_KEY get() = tr("App key", "App key (অ্যাপ কী)")
    val APP_SECRET get() = tr("App secret", "App secret (গোপন কী)")
    val USERNAME get() = tr("Username", "Username (ইউজারনেম)")
    val PASSWORD get() = tr("Password", "Password (পাসওয়ার্ড)")
    val CREDS_HINT get() = tr(
        "Paste from the merchant portal. Saved locked; never shown again.",
        "মার্চেন্ট পোর্টাল থেকে পেস্ট করুন। তালাবদ্ধ করে রাখা হয়; আর কখনো দেখানো হয় না।"
    )
    val SECRET_LINE get() = tr(
        "Secret, username and password: saved",
        "গোপন কী, ইউজারনেম, পাসওয়ার্ড: সংরক্ষিত"
    )
    val MODE_LABEL get() = tr("Mode", "ধরন")
    val MODE_HINT get() = tr(
        "Test is only for you: pay ৳1 yourself to check it. Patients can pay online only in real mode.",
        "পরীক্ষা শুধু আপনার জন্য: নিজে ৳১ দিয়ে দেখে নিন। রোগীরা শুধু আসল মোডে অনলাইনে পে করতে পারবেন।"
    )
    val TEST get() = tr("Test", "পরীক্ষা")
    val REMOVE get() = tr("Remove", "সরিয়ে দিন")

    val SOON get() = tr("Soon", "শীঘ্রই")

    val PROVIDER_LABEL get() = tr("Gateway", "গেটওয়ে")
    val VERIFYING get() = tr("Checking with bKash…", "বিকাশের সাথে যাচাই হচ্ছে…")
    val MANUAL_SENT get() = tr("I sent the money myself", "নিজে টাকা পাঠিয়েছি")
    val TEST_NOTE get() = tr(
        "Your own test — not real money, no receipt",
        "নিজের পরীক্ষা — আসল টাকা নয়, রসিদ নেই"
    )
    val SELF_TEST get() = tr("Test it yourself with ৳1", "নিজে ৳১ দিয়ে পরীক্ষা করুন")
    val SELF_TEST_NOTE get() = tr(
        "Test mode: patients do not see online payment. Pay ৳1 yourself to check, then switch to real (change → real).",
        "পরীক্ষা মোড: রোগীরা অনলাইন পেমেন্ট দেখেন না। নিজে ৳১ দিয়ে দেখে নিন, তারপর আসল-এ যান (বদলান → আসল)।"
    )
    /**
     * error() returns this for the code "pgw_not_sandbox".
     */
    val NOT_SANDBOX get() = tr(
        "The ৳1 self-test works only in test mode.",
        "নিজে ৳১ পরীক্ষা শুধু পরীক্ষা মোডে করা যায়।"
    )
    val NOTIFY_NOTE get() = tr(
        "You get a notification for every change.",
        "প্রতিটা বদলে আপনাকে নোটিফিকেশন পাঠানো হয়।"
    )
    val HOLD_WHY get() = tr(
        "For safety, a new merchant account waits 24 hours. If you did not do this, tap \"I didn't do this\".",
        "নিরাপত্তার জন্য নতুন মার্চেন্ট অ্যাকাউন্ট ২৪ ঘণ্টা অপেক্ষা করে। আপনি না করে থাকলে \"আমি করিনি\" চাপুন।"
    )
    val HISTORY get() = tr("Recent changes", "সাম্প্রতিক বদল")
    val REMOVE_TITLE get() = tr("Remove the gateway?", "গেটওয়ে সরিয়ে দেবেন?")
    val REMOVE_TEXT get() = tr(
        "Patients can no longer pay online. Your bKash/Nagad numbers stay. Past payments and receipts stay.",
        "রোগীরা আর অনলাইনে পে করতে পারবেন না। বিকাশ/নগদ (মোবাইল) নম্বর থাকবে। আগের পেমেন্ট আর রসিদ থাকবে।"
    )
    val REMOVED get() = tr("Gateway removed", "গেটওয়ে সরানো হয়েছে")
    val CHANGE get() = tr("Change", "বদলান")
    val WHERE_CREDS get() = tr(
        "Get the app key, app secret, username and password from the bKash merchant portal (Tokenized Checkout). bKash gives a separate set for test (sandbox) and real (live).",
        "App key, app secret, username আর password পাবেন বিকাশ মার্চেন্ট পোর্টালে (Tokenized Checkout)। পরীক্ষা (sandbox) আর আসল (live)-এর জন্য বিকাশ আলাদা তথ্য দেয়।"
    )
    val CANCEL get() = tr("Cancel", "বাতিল")
    val SEE_RECEIPT get() = tr("See receipt", "রসিদ দেখুন")
    val SEE_PAYMENT get() = tr("See payment", "পেমেন্ট দেখুন")
    val NO_BROWSER get() = tr(
        "Couldn't open the payment page. Install or update a browser.",
        "পেমেন্টের পাতা খোলা যায়নি। একটা ব্রাউজার চালু/আপডেট করুন।"
    )

    /**
     * REFUND_FAIL and REFUND_PENDING below are also what error() returns for "pgw_refund" and
     * "pgw_refund_pending". Both of those messages point back to this by-hand option.
     */
    val REFUND_BY_HAND get() = tr("Refund by hand", "হাতে ফেরত দিন")
    val REFUND_BTN get() = tr("Refund", "ফেরত দিন")
    val REFUND_TITLE get() = tr(
        "Refund online",
        "অনলাইনে টাকা ফেরত"
    )
    val REFUND_AMOUNT get() = tr("Amount to refund", "কত ফেরত দেবেন")
    val REFUND_HOW get() = tr(
        "The money goes back through bKash to the patient's account. Nothing to send by hand.",
        "টাকা বিকাশ গেটওয়ে দিয়েই রোগীর অ্যাকাউন্টে ফেরত যাবে। হাতে কিছু পাঠাতে হবে না।"
    )
    val REFUND_DONE get() = tr(
        "Refunded. The patient will be told.",
        "ফেরত হয়েছে। রোগীকে জানানো হবে।"
    )
    val REFUND_FAIL get() = tr(
        "bKash didn't take the refund. Try again later, or refund by hand.",
        "বিকাশ ফেরত নেয়নি। পরে আবার চেষ্টা করুন, বা হাতে ফেরত দিন।"
    )
    val REFUND_PENDING get() = tr(
        "The refund's result hasn't come from bKash yet — check again later, don't send it again. If it didn't go, send it yourself and write the TrxID.",
        "ফেরতের খবর বিকাশ থেকে এখনো আসেনি — একটু পরে দেখুন, আবার পাঠাবেন না। ফেরত না গিয়ে থাকলে নিজে পাঠিয়ে TrxID লিখুন।"
    )

    val PAID_ONLINE get() = tr("Paid online", "অনলাইনে পরিশোধিত")
    val VERIFY_ADD get() = tr("Check and connect", "যাচাই করে যুক্ত করুন")
    val TURN_ON get() = tr("Turn on", "চালু করুন")
    val TURN_OFF get() = tr("Turn off", "বন্ধ করুন")
    val TURNED_OFF get() = tr("Online payment turned off", "অনলাইন পেমেন্ট বন্ধ হয়েছে")
    val TRY_AGAIN get() = tr("Try again", "আবার চেষ্টা করুন")

    /**
     * "Four boxes" means the APP_KEY, APP_SECRET, USERNAME and PASSWORD fields. error() returns
     * this for "pgw_fields".
     */
    val ERR_FILL get() = tr("Fill in all four boxes", "চারটা ঘরই পূরণ করুন")
    val ERR_VERIFY get() = tr(
        "bKash did not accept these details. Check the app key, secret, username, password and the mode (test or real), then try again.",
        "বিকাশ এই তথ্য মানেনি। App key, secret, username, password আর ধরন (পরীক্ষা না আসল) মিলিয়ে আবার চেষ্টা করুন।"
    )
    /**
     * error() maps two codes here, "pgw_rate" and "pgw_verify_rate", so both kinds of rate limit
     * show the same message.
     */
    val ERR_RATE get() = tr(
        "Too many tries. Try again in an hour.",
        "অনেকবার চেষ্টা হয়েছে। এক ঘণ্টা পর আবার চেষ্টা করুন।"
    )
    /**
     * error() returns this for "pgw_provider".
     */
    val ERR_PROVIDER get() = tr("This gateway is not available yet", "এই গেটওয়ে এখনো চালু হয়নি")
    /**
     * error() returns this for "no_gateway".
     */
    val ERR_OFF get() = tr(
        "This business is not taking online payment right now. You can send the money yourself.",
        "এই প্রতিষ্ঠান এখন অনলাইন পেমেন্ট নিচ্ছে না। চাইলে নিজে টাকা পাঠাতে পারেন।"
    )
    val ERR_START get() = tr(
        "Online payment couldn't start. You can send the money yourself instead.",
        "অনলাইন পেমেন্ট শুরু হলো না। চাইলে নিজে টাকা পাঠাতে পারেন।"
    )
    /**
     * Only gwError uses this, for "pgw_unavailable". error() has no mapping to it.
     */
    val ERR_REACH get() = tr(
        "Couldn't reach bKash right now. Try again in a little while.",
        "এখন বিকাশের সাথে যোগাযোগ হচ্ছে না। একটু পরে আবার চেষ্টা করুন।"
    )
    /**
     * error() returns this for "claimed".
     */
    val ERR_CLAIMED get() = tr(
        "You said you sent the money — the business is checking it. No need to pay online.",
        "আপনি টাকা পাঠিয়েছেন বলে জানিয়েছেন — প্রতিষ্ঠান যাচাই করছে। অনলাইনে আর পে করতে হবে না।"
    )

    /**
     * Only "active" and "error" get their own labels. Any other value, including an empty or
     * unknown string, shows as "Off".
     */
    fun status(s: String) = when (s) {
        "active" -> tr("Connected ✓", "যুক্ত ✓")
        "error" -> tr("Problem", "সমস্যা")
        else -> tr("Off", "বন্ধ")
    }

    /**
     * Only "bkash" gets a Bangla spelling. The next three names are fixed strings that are the
     * same in both languages. Any other code is shown raw, so "nagad" displays as "nagad".
     */
    fun provider(p: String) = when (p) {
        "bkash" -> tr("bKash", "বিকাশ")
        "aamarpay" -> "aamarPay"
        "sslcommerz" -> "SSLCommerz"
        "shurjopay" -> "shurjoPay"
        else -> p
    }

    /**
     * Only the exact value "live" counts as real mode. Anything else, including "" or "sandbox",
     * shows as Test. change() checks for a blank mode before calling this.
     */
    fun mode(m: String) = if (m == "live") tr("Real", "আসল") else tr("Test", "পরীক্ষা")

    /** Human line for the gateway-change history (EN+BN by construction). */
    fun change(c: BizGatewayChange): String {
        // An unknown change kind falls through to its raw code. A new server value therefore still
        // shows up, just untranslated.
        val what = when (c.change) {
            "on" -> tr("Turned on", "চালু করা হয়েছে")
            "off" -> tr("Turned off", "বন্ধ করা হয়েছে")
            "connected" -> tr("Connected", "যুক্ত হয়েছে")
            "replaced" -> tr("Details changed", "তথ্য বদলানো হয়েছে")
            "mode" -> tr("Mode changed", "ধরন বদলানো হয়েছে")
            "verify_failed" -> tr("Check failed", "যাচাই হয়নি")
            "removed" -> tr("Removed", "সরানো হয়েছে")
            else -> c.change
        }
        // Each optional part carries its own " · " prefix, so a missing part leaves no stray
        // separator. Example: change "mode", mode "live", blank key and at 0 give "Mode changed ·
        // Real".
        val mode = if (c.mode.isBlank()) "" else " · ${mode(c.mode)}"
        // Only the last four characters are known here, and they are shown after the mask.
        // Example: last4 "9A2F" shows as " · ••••9A2F".
        val key = if (c.appKeyLast4.isBlank()) "" else " · ••••${c.appKeyLast4}"
        // A time of zero or less counts as unknown and is left out, rather than being formatted as
        // a date at or before the epoch.
        val at = if (c.at <= 0) "" else " · ${InvoiceText.dateTime(c.at, isBangla())}"
        return "$what$mode$key$at"
    }

    /**
     * This text is not passed through tr, so the label reads the same in both languages.
     */
    fun keyLine(last4: String) = "App key ••••$last4"

    /**
     * The date format follows isBangla(), so it agrees with whichever version of "Checked" tr
     * returned.
     */
    fun verifiedAt(millis: Long) =
        "${tr("Checked ", "যাচাই হয়েছে ")}${InvoiceText.dateTime(millis, isBangla())}"

    /**
     * The two languages put the date in different places. English reads "The new account starts at
     * <date>", so its trailing tr part is "". The Bangla version puts the date after its opening
     * words and ends with its own suffix.
     */
    fun hold(at: Long) =
        tr("The new account starts at ", "নতুন অ্যাকাউন্ট ") +
            InvoiceText.dateTime(at, isBangla()) +
            tr("", " থেকে চালু হবে")

    fun overClaim(trx: String) = tr(
        "Earlier claim TrxID $trx — if it is in your wallet, refund it",
        "আগের দাবি TrxID $trx — নিজের ওয়ালেটে পেলে ফেরত দিন"
    )

    /**
     * The value max is inserted exactly as given, so the caller must pass an already formatted
     * amount.
     */
    fun refundMax(max: String) = tr("Write an amount up to $max", "$max পর্যন্ত টাকা লিখুন")

    fun refundedOnline(p: String) = tr(
        "Sent back to your account through $p.",
        "$p দিয়ে আপনার অ্যাকাউন্টে ফেরত গেছে।"
    )

    /**
     * The flag test only changes SUCCESS, and verified only changes PENDING. This when has no else
     * branch, so adding a value to Outcome will not compile until a case is added here.
     */
    fun outcome(o: BizPayRules.Outcome, test: Boolean = false, verified: Boolean = false) = when (o) {
        BizPayRules.Outcome.SUCCESS ->
            if (test) tr("Test successful — the gateway works", "পরীক্ষা সফল — গেটওয়ে ঠিক আছে")
            else tr("Payment successful", "পেমেন্ট সফল হয়েছে")
        BizPayRules.Outcome.FAILED -> tr("Payment failed", "পেমেন্ট হয়নি")
        BizPayRules.Outcome.CANCELLED -> tr("Payment cancelled", "পেমেন্ট বাতিল করা হয়েছে")
        BizPayRules.Outcome.PENDING ->
            if (verified) tr(
                "Still checking — look again in a little while",
                "যাচাই চলছে — কিছুক্ষণ পরে দেখুন"
            )
            else tr("Checking the payment…", "পেমেন্ট দেখা হচ্ছে…")
        BizPayRules.Outcome.DUPLICATE ->
            tr("This was already paid — the money is going back", "এই পেমেন্ট আগেই হয়ে গেছে — টাকা ফেরত যাচ্ছে")
    }

    /**
     * The result can be null. SUCCESS gives no note when biz is blank or when test is true, so
     * callers must handle null. FAILED and CANCELLED share one note.
     */
    fun outcomeNote(o: BizPayRules.Outcome, biz: String = "", test: Boolean = false) = when (o) {
        BizPayRules.Outcome.SUCCESS ->
            if (biz.isBlank() || test) null
            else tr("$biz got the money. The receipt is ready.", "$biz টাকা পেয়েছেন। রসিদ তৈরি।")
        BizPayRules.Outcome.FAILED, BizPayRules.Outcome.CANCELLED -> tr(
            "No money was taken. You can try again, or send the money yourself.",
            "কোনো টাকা কাটা হয়নি। আবার চেষ্টা করতে পারেন, বা নিজে টাকা পাঠাতে পারেন।"
        )
        BizPayRules.Outcome.PENDING -> tr(
            "Checking the online payment… If money was taken, it is confirmed by itself in a few minutes. Don't pay again.",
            "অনলাইন পেমেন্টের ফল দেখা হচ্ছে… টাকা কেটে থাকলে কয়েক মিনিটের মধ্যে নিজে নিশ্চিত হবে। আবার পে করবেন না।"
        )
        BizPayRules.Outcome.DUPLICATE -> tr(
            "The online payment is being returned to your account by itself.",
            "অনলাইনে কাটা টাকা নিজে থেকেই আপনার অ্যাকাউন্টে ফেরত যাবে।"
        )
    }

    /**
     * Only bKash gets a whole button text. For other providers the text is built around
     * provider(), since the word order differs by language. Example: "aamarpay" gives "Pay with
     * aamarPay" in English, and in Bangla the name comes first, followed by the Bangla verb.
     */
    fun payButton(p: String) =
        if (p == "bkash") tr("Pay with bKash", "বিকাশে পে করুন")
        else tr("Pay with ", "") + provider(p) + tr("", " দিয়ে পে করুন")

    /**
     * This text names the bKash page whatever provider is set, so it only fits bKash payments.
     */
    fun payOnlineNote(biz: String) = tr(
        "Pay on the bKash page. The money goes straight to $biz's merchant account; once it succeeds it is confirmed by itself and you get the receipt.",
        "বিকাশের পাতায় পেমেন্ট করুন। টাকা সরাসরি $biz-এর মার্চেন্ট অ্যাকাউন্টে যাবে; সফল হলে নিজে নিশ্চিত হবে, রসিদও পাবেন।"
    )

    /**
     * A blank provider defaults to "bkash". The flag english only changes the separator, because
     * the provider name still goes through tr. Example: "bkash", "ABC123", true gives "bKash
     * TrxID: ABC123" when tr returns English.
     */
    fun trxLine(p: String, trx: String, english: Boolean = false) =
        "${provider(p.ifBlank { "bkash" })} TrxID${if (english) ": " else " "}$trx"

    /** Text for a server error code from the gateway endpoints; null when the code is not one of them. */
    fun error(code: String): String? = when (code) {
        "pgw_rate", "pgw_verify_rate" -> ERR_RATE
        "pgw_verify_failed" -> ERR_VERIFY
        "pgw_provider" -> ERR_PROVIDER
        "pgw_refund_pending" -> REFUND_PENDING
        "pgw_refund" -> REFUND_FAIL
        "pgw_fields" -> ERR_FILL
        "pgw_not_sandbox" -> NOT_SANDBOX
        "no_gateway" -> ERR_OFF
        "claimed" -> ERR_CLAIMED
        "biz_sanctioned" -> tr(
            "Payments are stopped for this business for now. Contact Ferncare.",
            "এই প্রতিষ্ঠানের পেমেন্ট এখন বন্ধ আছে। Ferncare-র সাথে যোগাযোগ করুন।"
        )
        "biz_not_approved" -> tr(
            "The business isn't approved yet.",
            "প্রতিষ্ঠানটি এখনো অনুমোদিত হয়নি।"
        )
        else -> null
    }

    /**
     * This is a wider fallback than error(), because any Throwable is accepted. Codes this
     * function knows get gateway text here, and everything else, including non-server failures, is
     * passed to PayText.error.
     */
    fun gwError(e: Throwable): String {
        // A failure that is not a ServerError, or one with a null code, becomes the empty string.
        // Only the else branch matches that, so it goes to PayText.error.
        val code = (e as? ServerError)?.code.orEmpty()
        return when (code) {
            "biz_sanctioned" -> NOT_APPROVED
            "biz_not_approved" -> NOT_APPROVED
            "pay_frozen" -> FROZEN
            "pgw_unavailable" -> ERR_REACH
            else -> PayText.error(e)
        }
    }
    /**
     * gwError uses this for both "biz_sanctioned" and "biz_not_approved", so the two cases read
     * the same here. error() gives them separate texts.
     */
    val NOT_APPROVED
        get() = tr(
            "This business cannot take online payment right now.",
            "এই প্রতিষ্ঠান এখন অনলাইন পেমেন্ট নিতে পারবে না।"
        )
    /**
     * gwError returns this for "pay_frozen". The quoted words match the action named in HOLD_WHY.
     */
    val FROZEN
        get() = tr(
            "Frozen (\"I didn't do this\") — no online payment until an admin checks.",
            "আটকানো (\"আমি করিনি\") — অ্যাডমিন না দেখা পর্যন্ত অনলাইন পেমেন্ট বন্ধ।"
        )
}
