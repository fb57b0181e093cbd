package com.garreto.blood.rx

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.pay.PayText
import kotlin.math.floor

// Shared wording for the lab and order screens. Every string resolves
// through tr().
object RxNetText {

    // Reasons a lab can pick when it cancels a request.
    val labCancelKeys: List<String> = listOf("machine", "not_offered", "wrong_rx", "other")

    // Delegates to LabNumbers.flag(), the single lab-range decision.
    fun autoFlag(result: String, low: Double?, high: Double?): String =
        LabNumbers.flag(result, low, high).orEmpty()

    // ─ english digits ──────────────────────────────────────────────
    fun enDigits(s: String): String = s.map { if (it in '০'..'৯') '0' + (it - '০') else it }.joinToString("")

    // ─ result flags ────────────────────────────────────────────────
    fun flag(f: String): String = when (f) {
        "low" -> tr("Low", "কম")
        "high" -> tr("High", "বেশি")
        "abnormal" -> tr("Abnormal", "অস্বাভাবিক")
        else -> ""
    }

    // "1 – 21.5" ; "< 1" ; "> 150"
    fun range(low: Double?, high: Double?): String {
        // `1` vs `21.5`: drop the .0 on whole values.
        fun f(d: Double): String =
            if (d == floor(d)) d.toLong().toString() else d.toString()

        // Both-bounds case must stay first: with low and high set, the "< high" branch below would
        // also match. Example: low 1.0, high 21.5 gives "1 – 21.5".
        return when {
            low != null && high != null -> "${f(low)} – ${f(high)}"
            // Only an upper bound: high 1.0 gives "< 1".
            high != null -> "< ${f(high)}"
            // Only a lower bound: low 150.0 gives "> 150".
            low != null -> "> ${f(low)}"
            else -> ""
        }
    }

    // ─ lab cancellation reasons ────────────────────────────────────
    fun labCancelReason(k: String): String = when (k) {
        "wrong_rx"    -> tr("Something is wrong on the prescription", "প্রেসক্রিপশনে ভুল আছে")
        "closed"      -> tr("The lab is closed on Lifolo now", "ল্যাবটি এখন লাইফলোতে বন্ধ")
        "patient"     -> tr("You took it back", "আপনি ফিরিয়ে নিয়েছেন")
        "machine"     -> tr("The machine is not working", "মেশিন এখন চলছে না")
        "not_offered" -> tr("This lab does not do these tests", "এই পরীক্ষা এই ল্যাবে হয় না")
        else          -> tr("Another reason", "অন্য কারণ")
    }

    // The lab's view of the same reasons: the patient is spoken of, not to.
    fun labCancelReasonLab(k: String): String =
        if (k == "patient") tr("The patient took it back", "রোগী ফিরিয়ে নিয়েছেন")
        else labCancelReason(k)

    // Why the lab cannot open a report yet.
    fun labLocked(s: String?): String = when (s) {
        "unpaid"  -> tr("You see it after the patient pays your fee", "রোগী আপনার ফি দিলে দেখা যাবে")
        "claimed" -> tr("The patient sent the fee — confirm it in Payments to see the results",
            "রোগী ফি পাঠিয়েছেন — \"পেমেন্ট\" থেকে মিলিয়ে নিলে দেখা যাবে")
        else      -> tr("You cannot see this report here — see it with the patient",
            "এই রিপোর্ট এখানে দেখা যাচ্ছে না — রোগীর কাছ থেকে দেখে নিন")
    }

    // ─ statuses ────────────────────────────────────────────────────
    fun labStatus(s: String): String = when (s) {
        "sent" -> tr("Sent — waiting", "পাঠানো হয়েছে — অপেক্ষায়")
        "received" -> tr("Sample taken", "নমুনা নেওয়া হয়েছে")
        "withdrawn" -> tr("Report taken back", "রিপোর্ট তুলে নেওয়া হয়েছে")
        "cancelled" -> tr("Can't do", "করতে পারবে না")
        "reported" -> tr("Report ready", "রিপোর্ট এসেছে")
        "held"     -> tr("Report made — contact the lab", "রিপোর্ট তৈরি — ল্যাবে যোগাযোগ করুন")
        "expired"  -> noReply()
        else       -> s
    }
    // Shared by the lab and order statuses.
    fun noReply() = tr("No reply", "উত্তর আসেনি")

    // Patient's order statuses.
    fun orderStatus(s: String, mode: String = ""): String {
        // Online orders have no pick-up stage, so "ready" reads as accepted.
        val show = if (mode == "online" && s == "ready") "accepted" else s
        // Matches on show, not s, so an online order never shows "Ready to collect"; an unknown
        // status is shown as its raw key.
        return when (show) {
            "sent"      -> tr("Sent — waiting", "পাঠানো হয়েছে — অপেক্ষায়")
            "accepted"  -> tr("Order accepted", "অর্ডার নিয়েছে")
            "ready"     -> tr("Ready to collect", "তৈরি — নিয়ে আসুন")
            "out"       -> tr("On the way", "পথে আছে")
            "delivered" -> tr("Delivered", "পৌঁছে দেওয়া হয়েছে")
            "done"      -> tr("Given", "দেওয়া হয়েছে")
            "cancelled" -> tr("Can't provide", "দিতে পারবে না")
            "withdrawn" -> tr("Taken back", "ফিরিয়ে নিয়েছেন")
            "expired"   -> noReply()
            else        -> s
        }
    }

    // ─ payment methods ─────────────────────────────────────────────
    // Reuses PayText's names instead of keeping a second map.
    fun pay(m: String): String = PayText.method(m)

    // ─ report review ───────────────────────────────────────────────
    // Patient's view of the doctor's review.
    fun reviewStatus(s: String): String = when (s) {
        "unpaid"  -> tr("Fee not paid", "ফি দেওয়া হয়নি")
        "done"    -> tr("Doctor checked", "ডাক্তার দেখেছেন")
        "paid"    -> tr("The doctor can read the report", "ডাক্তার রিপোর্ট দেখতে পারবেন")
        "claimed" -> tr("Fee sent — the doctor is checking it", "ফি পাঠিয়েছেন — ডাক্তারের দিক থেকে মেলানো হচ্ছে")
        else      -> ""
    }

    // Doctor's view of the same review.
    fun reviewStatusDoctor(s: String): String = when (s) {
        "unpaid"  -> tr("Waiting for the patient to pay", "রোগীর ফি দেওয়ার অপেক্ষায়")
        "done"    -> tr("Done", "দেখা হয়েছে")
        "paid"    -> tr("Read the report and reply", "রিপোর্ট দেখে জানাতে হবে")
        "claimed" -> tr("Fee sent — check it in Payments", "ফি পাঠানো হয়েছে — \"পেমেন্ট\" থেকে মিলিয়ে নিন")
        else      -> ""
    }

    // One-line summary of the doctor's review fee settings.
    fun settingsLine(s: ReviewSettings): String {
        // No fee is checked first, so payOn and payReady never change this line once noFee is set.
        if (s.noFee) {
            return tr("No fee — you read a report as soon as it comes", "ফি ছাড়া — রিপোর্ট আসামাত্র আপনি দেখেন")
        }
        // The amount goes through num() only in Bangla; otherwise the raw fee follows the ৳ sign.
        val fee = "৳${if (isBangla()) num(s.fee) else s.fee}"
        // Online payment off returns before the payReady check, so the payment-number hint only
        // appears when payments are on.
        if (!s.payOn) {
            return tr("Fee $fee — online payment is not available right now, so new reports don't open for you. Choose \"No fee\" to read them.",
                "ফি $fee — অনলাইন পেমেন্ট এখন চালু নেই, তাই নতুন রিপোর্ট আপনার জন্য খুলবে না। দেখতে চাইলে \"ফি ছাড়া\" বেছে নিন।")
        }
        val line = tr("Fee $fee — you read it after the patient pays", "ফি $fee — রোগী দিলে তবে আপনি দেখেন")
        // Payments are on and the payout number is set: the plain fee line is enough.
        if (s.payReady) {
            return line
        }
        // Payments are on but no payout number is set yet, so the hint is appended after a " · "
        // separator.
        return line + tr(" · set your payment number in Payments", " · \"পেমেন্ট\" থেকে টাকা নেওয়ার নম্বর দিন")
    }

}
