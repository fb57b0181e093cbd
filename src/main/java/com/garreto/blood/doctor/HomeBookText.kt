/*
 * Supplies every piece of wording the home-care booking screens show, as functions that hand an
 * English and a Bangla form to tr, or test isBangla directly, each time they are called. Money
 * passes through HomeMoney.tk and days and times through HomeWhen, so amounts and dates reach both
 * languages already formatted. The functions that take a HomeBooking read its status, cancelledBy,
 * declineReason, reasonNote, payment and time fields to choose a sentence, and several build on
 * each other: patientState uses patientTag, reasonText and reason, and reasonText uses
 * reasonLabel. Nothing is stored between calls beyond the constants.
 */
package com.garreto.blood.doctor

import com.garreto.blood.community.Badges
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.DialogText

/**
 * Wording for home-care bookings, in Bangla and English.
 */
object HomeBookText {
    /** A fee row is named by its service. */
    fun feeLabel(r: HomeFeeRow) = r.name


    /** Bangla label for the night extra. */
    const val NIGHT_BN = "র" + "াতের বাড়তি"
    /** Bangla label for travel. */
    const val TRAVEL_BN = "যাতা" + "য়াত"

    /** Why a provider refuses, in the form that fits an answer screen. */
    val REASONS = listOf("busy", "far", "service", "other")

    /**
     * These labels are functions rather than stored values, so each call reflects the language in
     * effect at that moment instead of the one in effect when the object was first loaded.
     */
    fun services() = tr("Service", "সেবা")
    fun serviceName() = tr("Service", "সেবা")
    fun addService() = tr("Add another service", "আরেকটা সেবা যোগ করুন")
    fun total() = tr("Total", "মোট")
    fun address() = tr("Address", "ঠিকানা")
    fun note() = tr("Note", "নোট")
    fun yourName() = tr("Your name", "আপনার নাম")
    fun patientNote() = tr("Patient's note", "রোগীর নোট")
    fun area() = tr("Area", "এলাকা")
    fun pickArea() = tr("Choose area", "এলাকা বেছে নিন")
    fun district() = tr("District", "জেলা")
    fun phone() = tr("Phone", "ফোন")
    fun writePhone() = tr("Write a valid mobile number", "সঠিক মোবাইল নম্বর দিন")
    fun back() = tr("Back", "ফিরে যান")
    fun travel() = tr("Travel", "যাতায়াত")
    fun more() = tr("See more", "আরও দেখুন")
    fun homeCare() = tr("Home care", "বাসায় সেবা")
    fun ask() = tr("Ask for a visit", "বাসায় আসুন")
    fun appointments() = tr("Appointments", "অ্যাপয়েন্টমেন্ট")
    fun myBookings() = tr("My bookings", "আমার বুকিং")
    fun myBookingsRow() = tr("My bookings — home care", "আমার বুকিং — বাসায় সেবা")
    fun noBookings() = tr("No bookings yet", "এখনো কোনো বুকিং নেই")
    fun patientName() = tr("Patient's name", "রোগীর নাম")
    fun call() = tr("Call", "কল")
    fun message() = tr("Message", "মেসেজ")
    fun send() = tr("Send request", "অনুরোধ পাঠান")
    fun cancelBooking() = tr("Cancel booking", "বুকিং বাতিল করুন")
    fun loginToBook() = tr("Log in to ask for a visit", "বাসায় আসতে বলতে লগইন করুন")
    fun whichService() = tr("Which service", "কোন সেবা")
    fun writeAddress() = tr("Write the address", "ঠিকানা লিখুন")
    fun whichDay() = tr("Which day", "কোন দিন")
    fun otherDay() = tr("Another day", "অন্য দিন")
    fun whenTime() = tr("When", "কখন")
    fun takeAtHome() = tr("Take at the visit", "বাসায় নেবেন")
    fun takeNow() = tr("Take now", "এখন নেবেন")
    fun howMuch() = tr("How much did you take now", "এখন কত নিলেন")
    fun writeAmount() = tr("Write the amount", "টাকার পরিমাণ লিখুন")
    fun cash() = tr("Cash", "নগদ")
    fun afterService() = tr("Pay after the service", "সেবার পর দেবেন")
    fun bkash() = tr("bKash", "বিকাশ")
    fun nagad() = tr("Nagad", "নগদ (মোবাইল)")
    fun rocket() = tr("Rocket", "রকেট")
    fun lockBox() = tr("You see the address, phone and the patient's note after pressing “yes”.",
        "ঠিকানা, ফোন আর রোগীর নোট দেখবেন “রাজি” চাপার পর।")
    fun sent() = tr("Request sent", "অনুরোধ পাঠানো হয়েছে")
    fun thanks() = tr("Thank you, it is sent", "ধন্যবাদ, জানানো হয়েছে")
    fun pickDay() = tr("Choose the day", "কোন দিন বেছে নিন")
    fun whenLabel() = tr("When", "কবে")
    fun answer() = tr("Answer", "উত্তর দিন")
    /**
     * The time t arrives already formatted and is placed into both sentences unchanged, so the
     * caller decides how the deadline reads.
     */
    fun answerBy(t: String) = tr("Answer before $t. Otherwise the request closes by itself.",
        "${t}-এর আগে উত্তর দিন। না দিলে অনুরোধটা নিজেই বন্ধ হয়ে যাবে।")
    fun newAnswer() = tr("New request — answer it", "নতুন অনুরোধ — উত্তর দিন")
    fun newAnswerBefore(t: String) = tr("New request — answer before $t", "নতুন অনুরোধ — $t-এর আগে উত্তর দিন")
    fun agreedToast() = tr("Agreed — the patient is told", "রাজি হয়েছেন — রোগীকে জানানো হয়েছে")
    /**
     * whenText is inserted as given; this function adds only the agreed prefix.
     */
    fun agreedLine(whenText: String) = tr("Agreed — $whenText", "ঠিক হয়েছে — $whenText")
    fun pickService() = tr("Choose at least one service", "অন্তত একটা সেবা বেছে নিন")
    fun pickTime() = tr("Choose the time", "কখন বেছে নিন")

    /** The label for a provider type. */
    fun profession(type: String): String =
        if (type == "physio") tr("Physiotherapist", "ফিজিওথেরাপিস্ট") else Badges.label(type)

    // --- The booking screen -------------------------------------------------

    /** The weekday and the time slots in which the provider visits. */
    fun hours(day: Int, slots: List<Pair<String, String>>) = if (isBangla())
        /**
         * Each pair is a start and an end time, both formatted by HomeWhen.time, and several slots
         * are joined with a connective. For example, day 1 with slots (09:00, 12:00) and (16:00,
         * 18:00) gives two ranges joined by "and" after the day name. The Bangla sentence puts the
         * verb last, so it is built separately rather than through tr. An empty slot list leaves
         * nothing between the day phrase and the closing verb.
         */
        HomeWhen.full(day) + " উনি " + slots.joinToString(" আর ") { HomeWhen.time(it.first) + " থেকে " + HomeWhen.time(it.second) } + " যান"
    else "On ${HomeWhen.full(day)} they visit " +
        slots.joinToString(" and ") { "${HomeWhen.time(it.first)} to ${HomeWhen.time(it.second)}" }

    /**
     * Provider-facing version. The fee is already worked out by the caller; this only formats it
     * with HomeMoney.tk. proFull below is the whole-fee counterpart.
     */
    fun proAdvance(fee: Double) = tr(
        "If you agree, the patient is asked for an advance of ${HomeMoney.tk(fee)}.",
        "রাজি হলে রোগীর কাছে অগ্রিম ${HomeMoney.tk(fee)} চাওয়া হবে।")

    fun proFull(fee: Double) = tr(
        "If you agree, the patient is asked for the whole fee ${HomeMoney.tk(fee)}.",
        "রাজি হলে রোগীর কাছে পুরো ফি ${HomeMoney.tk(fee)} চাওয়া হবে।")

    /**
     * Patient-facing counterparts of proAdvance and proFull. Only the advance sentence mentions a
     * remaining balance after the service.
     */
    fun askAdvance(fee: Double) = tr(
        "If they agree, an advance of ${HomeMoney.tk(fee)} is asked. The rest after the service.",
        "উনি রাজি হলে অগ্রিম ${HomeMoney.tk(fee)} চাওয়া হবে। বাকিটা সেবার পর।")

    fun askFull(fee: Double) = tr(
        "If they agree, the whole fee ${HomeMoney.tk(fee)} is asked.",
        "উনি রাজি হলে পুরো ফি ${HomeMoney.tk(fee)} চাওয়া হবে।")

    fun night() = tr("Night extra", "রাতের বাড়তি")
    fun withNight() = tr(" (with the night extra)", " (রাতের বাড়তি সহ)")

    /**
     * The 10 PM to 6 AM window is fixed wording; only the extra amount varies.
     */
    fun nightNote(extra: Double) = tr(
        "Between 10 PM and 6 AM the night extra ${HomeMoney.tk(extra)} is added.",
        "রাত ১০টা থেকে সকাল ৬টার মধ্যে হলে রাতের বাড়তি ${HomeMoney.tk(extra)} যোগ হবে।")
    /**
     * The heading and the two state lines describe a single on/off switch for taking same-day
     * requests.
     */
    fun freeToday() = tr("Free today", "আজ খালি আছি")
    fun freeOn() = tr("On — today's requests come too", "চালু — আজকের অনুরোধও আসবে")
    fun freeOff() = tr("Off — no requests for today", "বন্ধ — আজকের অনুরোধ আসবে না")
    fun advanceSent() = tr("Advance sent — they will check it", "অগ্রিম পাঠিয়েছেন — উনি মিলিয়ে দেখবেন")
    fun claimedPro() = tr("The patient sent the advance — check it in Receipt › Payment", "রোগী অগ্রিম পাঠিয়েছেন — রসিদ › পেমেন্ট-এ মিলিয়ে নিন")
    fun proCancelText() = tr("The patient is told the reason. A paid advance is owed back.",
        "রোগীকে কারণটা জানানো হবে। অগ্রিম দেওয়া থাকলে ফেরত দিতে হবে।")
    fun advancePaidTag() = tr("advance paid", "অগ্রিম দেওয়া")
    /**
     * full picks fee wording and otherwise advance wording, the same split that payAdvance and
     * advanceGotLine use.
     */
    fun advancePaid(full: Boolean) =
        if (full) tr("Fee paid", "ফি দেওয়া") else tr("Advance paid", "অগ্রিম দেওয়া")
    /**
     * Starts with a separator so it can be appended to an existing line; owedBack below works the
     * same way.
     */
    fun advanceGot() = tr(" · advance received", " · অগ্রিম পাওয়া")
    fun advanceGotLine(full: Boolean) =
        if (full) tr("Fee received", "ফি পাওয়া") else tr("Advance received", "অগ্রিম পাওয়া")
    fun owedBack(amount: Double) = tr(" · owed back ${HomeMoney.tk(amount)}", " · ফেরত দিতে হবে ${HomeMoney.tk(amount)}")
    fun unpriced() = tr("Some fees are settled at the visit", "কিছু সেবার ফি বাসায় ঠিক হবে")

    /**
     * paying is the amount due now, whether that is the advance or the whole fee.
     */
    fun payAdvance(paying: Double, full: Boolean): String =
        if (full) tr("Pay the fee ${HomeMoney.tk(paying)}", "ফি দিন ${HomeMoney.tk(paying)}")
        else tr("Pay the advance ${HomeMoney.tk(paying)}", "অগ্রিম দিন ${HomeMoney.tk(paying)}")
    fun cancelAsk() = tr("Cancel this booking?", "বুকিং বাতিল করবেন?")
    fun cancelYes() = tr("Cancel", "বাতিল করুন")
    fun cancelled() = tr("Booking cancelled", "বুকিং বাতিল হয়েছে")
    /**
     * Returns null when nothing was paid, so the caller can leave the line out. A null or
     * non-positive refundHours means no refund. Otherwise the cutoff is visitAt minus refundHours
     * × 3,600,000 ms. With refundHours 24 and now one hour past visitAt − 24 h, the line also says
     * the window has passed. A visitAt of 0 skips that check. l defaults to the current clock.
     */
    fun refundLine(b: HomeBooking, l: Long = System.currentTimeMillis()): String? {
        if (b.paid <= 0.0) return null
        val what = if (b.payMode == "full") tr("fee", "ফি") else tr("advance", "অগ্রিম")
        val ahead = b.refundHours ?: 0
        if (ahead <= 0) return tr("Cancelling does not give the $what back.", "বাতিল করলে $what ফেরত হবে না।")
        val line = tr("Cancel up to $ahead hours before the visit to get the $what back.",
            "ভিজিটের ${num(ahead)} ঘণ্টা আগে পর্যন্ত বাতিল করলে $what ফেরত পাওয়া যায়।")
        // The refund window closes this many hours before the visit.
        if (b.visitAt > 0L && l > b.visitAt - ahead * 3_600_000L) {
            return line + tr(" That time has passed; cancelling now does not give the $what back.",
                " সেই সময় পার হয়ে গেছে, এখন বাতিল করলে $what ফেরত হবে না।")
        }
        return line
    }
    fun whyCant() = tr("Why can't you?", "কেন পারবেন না?")
    fun chooseReason() = tr("Choose why", "কারণ বেছে নিন")
    fun writeReason() = tr("Write the reason", "কারণটা লিখুন")
    /**
     * Any code other than busy, far or service falls through to the generic label, "other"
     * included.
     */
    fun reasonLabel(r: String) = when (r) {
        "busy" -> tr("Busy at that time", "ওই সময় ব্যস্ত")
        "far" -> tr("The place is too far", "জায়গাটা অনেক দূরে")
        "service" -> tr("I don't give this service", "এই সেবা দিই না")
        else -> tr("Another reason", "অন্য কারণ")
    }

    /** The provider's reason, only when the provider declined or cancelled. */
    fun reasonText(b: HomeBooking): String? {
        // Declined bookings always qualify. Cancelled ones qualify only when the provider
        // cancelled. Requested, accepted, a patient's cancel and every other status give null.
        if (b.status != "declined" && (b.status != "cancelled" || b.cancelledBy != "provider")) {
            return null
        }
        // Without a reason code, the free-text note is returned as it is, which may itself be
        // null.
        val declineReason = b.declineReason ?: return b.reasonNote
        // For "other", the written note takes priority and the generic label is used only when no
        // note exists.
        if (declineReason == "other") {
            return b.reasonNote ?: reasonLabel(declineReason)
        }
        // Known codes always show their fixed label, even when a note is also present.
        return reasonLabel(declineReason)
    }
    fun sendReason() = tr("Send", "পাঠান")
    fun reasonTold() = tr("The patient is told the reason.", "রোগীকে কারণটা জানানো হবে।")
    /**
     * The second value is a tone key: warn, good, muted or error. An unknown status shows its raw
     * code with the muted tone.
     */
    fun patientTag(b: HomeBooking): Pair<String, String> = when (b.status) {
        "requested" -> tr("Waiting for an answer", "উত্তরের অপেক্ষা") to "warn"
        "accepted" -> tr("Agreed", "ঠিক হয়েছে") to "good"
        // Different people can end a request, and the two are not the same news.
        "cancelled" -> when (b.cancelledBy) {
            "patient" -> tr("You cancelled", "আপনি বাতিল করেছেন") to "muted"
            "provider" -> tr("They cancelled", "উনি বাতিল করেছেন") to "error"
            else -> tr("Cancelled", "বাতিল হয়েছে") to "muted"
        }
        "declined" -> tr("They can't come", "উনি পারবেন না") to "error"
        "expired" -> tr("No answer came", "উত্তর আসেনি") to "muted"
        "done" -> tr("Done", "শেষ") to "muted"
        "not_there" -> tr("Patient was not there", "রোগী ছিলেন না") to "warn"
        else -> b.status to "muted"
    }

    /** The booking's state as the patient reads it. */
    fun patientState(b: HomeBooking): String = when (b.status) {
        "accepted" -> tr("Agreed — the ${profession(b.providerType).lowercase()} will come",
            "ঠিক হয়েছে — ${profession(b.providerType)} আসবেন")
        "requested" -> tr("Waiting — you are told when they agree",
            "উত্তরের অপেক্ষা — উনি রাজি হলে জানানো হবে")
        else -> patientTag(b).first + (reasonText(b)?.let { " — " + reason(it) } ?: "")
    }
    /**
     * Covers the same statuses as patientTag from the provider's side. Here the provider's own
     * cancel or decline is muted rather than error, because it is not news to them.
     */
    fun proTag(b: HomeBooking): Pair<String, String> = when (b.status) {
        "requested" -> tr("New", "নতুন") to "warn"
        "accepted" -> tr("Agreed", "ঠিক হয়েছে") to "good"
        "cancelled" -> when (b.cancelledBy) {
            "patient" -> tr("The patient cancelled", "রোগী বাতিল করেছেন") to "muted"
            "provider" -> tr("You cancelled", "আপনি বাতিল করেছেন") to "muted"
            else -> tr("Cancelled", "বাতিল হয়েছে") to "muted"
        }
        "declined" -> tr("You said no", "পারব না বলেছেন") to "muted"
        "expired" -> tr("Not answered", "উত্তর দেওয়া হয়নি") to "muted"
        "done" -> tr("Done", "শেষ") to "muted"
        "not_there" -> tr("Patient was not there", "রোগী ছিলেন না") to "warn"
        else -> b.status to "muted"
    }
    fun notThere() = tr("Patient was not there", "রোগী ছিলেন না")
    fun notThereAsk() = tr("Patient was not there?", "রোগী ছিলেন না?")
    /**
     * Tells the provider that marking "not there" does not return an advance by itself.
     */
    fun notThereText() = tr("The patient is told. An advance is not given back by itself.",
        "রোগীকে জানানো হবে। অগ্রিম নিজে থেকে ফেরত যায় না।")
    fun notThereYes() = tr("Yes, not there", "হ্যাঁ, ছিলেন না")
    fun tellServed() = tr("Tell us you got the service", "সেবা পেয়েছি জানান")
    fun gotService() = tr("Did you get the service?", "সেবা পেয়েছেন?")
    fun yes() = tr("Yes", "রাজি")
    fun served() = tr("I got the service", "সেবা পেয়েছি")
    fun no() = DialogText.no()
    fun told() = tr("You told us", "জানিয়েছেন")
    fun starsAsk() = tr("Tell how it was with stars", "সেবা কেমন ছিল, তারা দিয়ে জানান")
    fun chooseStars() = tr("Choose the stars", "তারা বেছে নিন")
    /**
     * Builds the label from parts. For example, count 4 with chosen true gives "4 stars, chosen".
     * The Bangla form formats the count through num.
     */
    fun star(count: Int, chosen: Boolean) =
        tr("$count stars", "${num(count)} তারা") + if (chosen) tr(", chosen", ", বেছে নেওয়া") else ""
    fun comment() = tr("Comment (optional)", "মন্তব্য (চাইলে)")
    /**
     * English lowercases the profession to fit mid-sentence. Bangla has no case, so its label is
     * used unchanged.
     */
    fun lockForm(type: String) = tr(
        "The ${profession(type).lowercase()} sees the address, phone and note only after saying “yes”.",
        "ঠিকানা, ফোন আর নোট ${profession(type)} দেখবেন শুধু “রাজি” বলার পর।")
    fun emptyNew() = tr("No new requests", "নতুন অনুরোধ নেই")
    fun emptyAgreed() = tr("No agreed visits", "ঠিক হওয়া ভিজিট নেই")
    fun emptyDone() = tr("Nothing ended yet", "এখনো কিছু শেষ হয়নি")
    fun segAgreed() = tr("Agreed", "ঠিক হয়েছে")
    fun segDone() = tr("Done", "শেষ")
    fun segNew() = tr("New", "নতুন")
    fun lockList() = tr("You see the address after yes", "ঠিকানা দেখবেন রাজি হলে")
    fun cant() = tr("Can't", "পারব না")
    /**
     * Short lowercase form for inline use; takenLine is the standalone heading.
     */
    fun taken(amount: Double) = tr("taken ${HomeMoney.tk(amount)}", "নেওয়া ${HomeMoney.tk(amount)}")
    fun takenLine() = tr("Taken", "নেওয়া হয়েছে")
    fun discount() = tr("Discount", "ছাড়")
    fun workDone() = tr("Work done", "কাজ শেষ")
    /**
     * home selects the wording that says a receipt was given; otherwise it only says the work was
     * marked done.
     */
    fun doneToast(home: Boolean) = if (home) tr("Done — receipt given", "কাজ শেষ — রসিদ দেওয়া হয়েছে") else tr("Marked done", "কাজ শেষ হয়েছে")
    fun doneTitle() = tr("Work done — receipt", "কাজ শেষ — রসিদ")
    /**
     * The month shown comes from the booking day, not from when the booking closed.
     */
    fun rateNote(b: HomeBooking): String {
        val month = HomeWhen.monthYear(b.day)
        // A comment can still be given for 30 days after the booking closed.
        val act = (b.closedAt ?: b.visitAt).takeIf { it > 0 }
        // 30L makes the product a Long. 30 × 86,400,000 = 2,592,000,000 ms, which would overflow
        // Int arithmetic. The date is taken from the day that moment falls on.
        val until = act?.let { HomeWhen.date(HomeWhen.dayOf(it + 30L * 86_400_000)) }
        return tr("Your name is never shown. Only the month stays beside the comment: $month.",
            "আপনার নাম কোথাও দেখানো হবে না। মন্তব্যের পাশে শুধু মাস থাকবে: $month।") +
            (until?.let { tr(" You can tell us until $it.", " $it পর্যন্ত জানাতে পারবেন।") } ?: "")
    }

    // --- The receipt ----------------------------------------------------------

    fun receipt() = tr("Receipt", "রসিদ")
    fun seeReceipt() = tr("See the receipt", "রসিদ দেখুন")
    fun giveReceipt() = tr("Give receipt", "রসিদ দিন")
    fun receiptGiven() = tr("Receipt given", "রসিদ দেওয়া হয়েছে")
    fun fullReceipt() = tr("See the full receipt", "পুরো রসিদ দেখুন")
    fun noFee() = tr("No fee given", "ফি বলা নেই")
    /**
     * patientState uses this to wrap reasonText after a dash.
     */
    fun reason(text: String) = tr("Reason: $text", "কারণ: $text")
    /**
     * Used when a receipt is given again; receiptNote covers the first receipt, which also asks
     * the patient to confirm the service.
     */
    fun receiptAgainNote() = tr("The patient gets the new receipt.", "রোগীর কাছে নতুন রসিদ যাবে।")
    fun receiptNote() = tr(
        "The patient gets the receipt and is asked to say “I got the service”.",
        "রোগীর কাছে রসিদ যাবে, আর “সেবা পেয়েছি” জানাতে বলা হবে।")
}
