/*
 * Holds the user-facing wording for the doctor's package screens: upcoming serials and proposals,
 * chamber advances, payment numbers, package detail, the edit form and package types. Nearly every
 * function passes an English and a Bengali version of one phrase to tr, so both texts of a phrase
 * sit side by side and must be changed together. Integer arguments are put into the English text
 * as they are but go through num() in the Bengali text. String arguments are inserted unchanged in
 * both texts, and the object keeps no state, so its functions can be called in any order.
 */
package com.garreto.blood.doctor.packages

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceKinds

/**
 * Has no fields; every member is a function that takes only the values its phrase interpolates.
 */
object PkgText {

    // ── header ──────────────────────────────────────────────────────────────
    fun back()         = tr("Packages", "প্যাকেজ")
    fun tabPkgs()      = tr("My packages", "আমার প্যাকেজ")
    fun tabUpcoming()  = tr("Upcoming", "সামনে")
    fun tabPast()      = tr("Past", "আগের")
    /**
     * Argument order matters: on comes first, warn second, so running(3, 1) gives "3 running · 1
     * ending soon" in English.
     */
    fun running(on: Int, warn: Int) = tr("$on running · $warn ending soon",
        "${on.num()}টা চলছে · ${warn.num()}টা শিগগির শেষ")
    /**
     * Same first half as running, without the ending-soon count.
     */
    fun runningOnly(n: Int) = tr("$n running", "${n.num()}টা চলছে")
    fun emptyRunning() = tr("No package running", "কোনো প্যাকেজ চলছে না")
    /**
     * Both texts quote the button label that give() returns, so a change to give() should be
     * copied here by hand.
     */
    fun emptyRunningText() = tr(
        "Give one from a booking or the queue: \"Give a package\".",
        "বুকিং বা সিরিয়াল থেকে \"প্যাকেজ দিন\" চাপুন।")

    // ── Upcoming ────────────────────────────────────────────────────────────
    fun upcomingHead() = tr("Upcoming serials", "সামনের সিরিয়াল")
    /**
     * With a serial, d and ch are always included even if blank, so whoOn("", 4, "") still yields
     * the separators around "serial #4"; only the null-serial branch drops blank parts.
     */
    fun whoOn(d: String, serial: Int?, ch: String): String {
        if (serial != null) return tr("$d · serial #$serial · $ch",
            "$d · সিরিয়াল #${serial.num()} · $ch")
        // Without a serial, only the non-blank parts are joined, untranslated
        return listOf(d, ch).filter { it.isNotBlank() }.joinToString(" · ")
    }
    /**
     * Unlike whoOn, the serial is required here, so there is no fallback branch.
     */
    fun whoToday(serial: Int, ch: String) = tr("Today's serial #$serial · $ch",
        "আজকের সিরিয়াল #${serial.num()} · $ch")
    fun nextSerial() = tr("Take the next session's serial", "পরের সেশনের সিরিয়াল নিন")
    fun advHead() = tr("Advance at the chamber", "চেম্বারে অগ্রিম")
    fun advBack() = tr("If the patient cancels, the advance back", "রোগী বাতিল করলে অগ্রিম ফেরত")
    /**
     * The amount string a is inserted unchanged; the limit that the advance never exceeds the fee
     * is only stated in the text, not checked here.
     */
    fun advHint(a: String) = tr("The advance is part of the fee, never more. Take the rest $a at the chamber.",
        "অগ্রিম ফি-র অংশ, ফি-র বেশি হবে না। চেম্বারে বাকি $a নেবেন।")
    fun advHintEmpty() = tr("Leave it empty for no advance.", "অগ্রিম না চাইলে খালি রাখুন।")
    fun useOn(d: String) = tr("Count the session of $d from this package",
        "$d-এর সেশন এই প্যাকেজ থেকে ধরুন")
    /**
     * n is the package's total session count, for example useOnHint(5) gives "Then 1 of the 5
     * counts on that day".
     */
    fun useOnHint(n: Int) = tr("Then 1 of the $n counts on that day",
        "তাহলে ${n.num()}টার ১টা সেদিন ধরা হবে")
    fun useToday() = tr("Count today's session from this package", "আজকের সেশন এই প্যাকেজ থেকে ধরুন")
    /**
     * Same as useOnHint but for a session counted today rather than on a named day.
     */
    fun useTodayHint(n: Int) = tr("Then 1 of the $n counts today",
        "তাহলে ${n.num()}টার ১টা আজই ধরা হবে")
    /**
     * Same wording as legendDone and tDone; they are separate functions so each screen's label can
     * change on its own.
     */
    fun visitDone()   = tr("Done", "হয়েছে")
    fun visitBooked() = tr("Booked", "বুক করা")
    fun visitGone()   = tr("Left out", "বাদ গেছে")
    fun daysUnit() = tr("days", "দিন")
    fun agreed(n: Int) = tr("Serial made: #$n", "সিরিয়াল হয়েছে: #${n.num()}")
    fun agreedPlain() = tr("You said yes", "রাজি হয়েছেন")
    fun askedOnline() = tr("asked online", "অনলাইনে চাওয়া হয়েছে")
    fun askedOther() = tr("They were told — you will hear when a new time comes",
        "জানানো হয়েছে — নতুন সময় এলে খবর পাবেন")
    /**
     * The five prev… functions share one shape, w being the proposal's description inserted
     * unchanged; only the outcome phrase differs.
     */
    fun prevCancelled(w: String) = tr("Earlier proposal: $w — withdrawn",
        "আগের প্রস্তাব: $w — তুলে নেওয়া হয়েছে")
    fun prevOther(w: String) = tr("Earlier proposal: $w — the patient asked for another time",
        "আগের প্রস্তাব: $w — রোগী অন্য সময় চেয়েছেন")
    fun prevExpired(w: String) = tr("Earlier proposal: $w — no answer in time",
        "আগের প্রস্তাব: $w — সময়ের মধ্যে উত্তর আসেনি")
    /**
     * Unlike the other prev… texts this one starts with "Sent" because the proposal is still open.
     */
    fun prevOpen(w: String) = tr("Sent: $w — waiting for the patient's answer",
        "পাঠানো হয়েছে: $w — রোগীর উত্তরের অপেক্ষা")
    fun prevYes(w: String) = tr("The patient agreed: $w — the serial is made",
        "রোগী রাজি: $w — সিরিয়াল হয়ে গেছে")

    // ── empty ───────────────────────────────────────────────────────────────
    fun emptyEnded() = tr("No package ended in the last year", "গত এক বছরে কোনো প্যাকেজ শেষ হয়নি")

    // ── composer ────────────────────────────────────────────────────────────
    fun propPkg(n: Int) = tr("It comes from your package — $n sessions left. No separate money.",
        "আপনার প্যাকেজ থেকে যাবে — ${n.num()}টা সেশন বাকি। আলাদা টাকা লাগবে না।")
    fun day() = tr("Day", "দিন")
    fun time() = tr("Time", "সময়")
    fun today() = tr("today", "আজ")
    fun tomorrow() = tr("tomorrow", "আগামীকাল")
    fun otherDay() = tr("Another day", "অন্য দিন")
    fun noTimes() = tr("The chamber has no time that day", "সেদিন চেম্বারের সময় নেই")
    /**
     * Weekdays are counted from 0 for Sunday; any value other than 0 to 5, including 6, 7 or a
     * negative number, falls to Saturday, so weekdayLong(7) returns Saturday rather than failing.
     */
    fun weekdayLong(weekday: Int) = when (weekday) {
        0 -> tr("Sunday", "রবিবার")
        1 -> tr("Monday", "সোমবার")
        2 -> tr("Tuesday", "মঙ্গলবার")
        3 -> tr("Wednesday", "বুধবার")
        4 -> tr("Thursday", "বৃহস্পতিবার")
        5 -> tr("Friday", "শুক্রবার")
        else -> tr("Saturday", "শনিবার")
    }
    fun propLabel() = tr("Next session proposed", "পরের সেশনের প্রস্তাব")
    fun propHint() = tr("Agree and the serial is made. Once the time passes the proposal is gone.",
        "রাজি হলে সিরিয়াল হয়ে যাবে। সময় পার হলে প্রস্তাবটা আর থাকবে না।")
    /**
     * Stresses that only the day, time and chamber reach the patient, so the note field must never
     * be added to what is sent without changing this text.
     */
    fun proposeHint() = tr(
        "Agree and the serial is made. Nothing of the note goes to the patient, only the day, time and chamber.",
        "রোগী রাজি হলে সিরিয়াল হয়ে যাবে। নোটের কোনো কথা রোগীর কাছে যায় না, শুধু দিন, সময় আর চেম্বার।")
    fun send() = tr("Send the proposal", "প্রস্তাব পাঠান")
    fun sent() = tr("Proposal sent", "প্রস্তাব পাঠানো হয়েছে")
    fun withdraw() = tr("Withdraw", "তুলে নিন")
    fun withdrawAsk() = tr("Withdraw this proposal?", "প্রস্তাবটা তুলে নেবেন?")
    fun withdrawText() = tr("The patient is told.", "রোগীকে জানানো হবে।")
    fun withdrawn() = tr("Withdrawn", "তুলে নেওয়া হয়েছে")

    // ── wording never changes ───────────────────────────────────────────────
    fun yes() = tr("Agree", "রাজি")
    fun other() = tr("I want another time", "অন্য সময় চাই")
    fun advance() = tr("Advance", "অগ্রিম")
    /**
     * ch and a are inserted unchanged, giving for example "Chamber A · fee 500" when those strings
     * are passed.
     */
    fun advSub(ch: String, a: String) = tr("$ch · fee $a", "$ch · ফি $a")
    fun nextHead() = tr("Next session", "পরের সেশন")
    fun nextHint() = tr(
        "While the package runs, a serial needs no separate advance.",
        "প্যাকেজ চলার সময় সিরিয়াল নিলে আলাদা অগ্রিম লাগবে না।")
    /**
     * Pairs with advSub for a chamber whose fee is zero, where no advance can be asked.
     */
    fun noFeeAdv(ch: String) = tr("$ch · no fee, so no advance", "$ch · ফি নেই, তাই অগ্রিম নেই")
    fun onlineSub() = tr("The whole fee is paid when taking the serial",
        "পুরো ফি সিরিয়াল নেওয়ার সময়ই দিতে হয়")
    fun atDesk() = tr("Take it at the desk now", "এখন ডেস্কে নিন")
    fun takeDue() = tr("Take the due", "বাকি টাকা নিন")
    fun payNow() = tr("Pay", "টাকা দিন")
    /**
     * Carries the same count as left(n) but spells out "sessions"; the Bengali form adds the word
     * for session too.
     */
    fun leftBig(n: Int) = tr("$n sessions left", "${n.num()}টা সেশন বাকি")
    fun chamber() = tr("Chamber", "চেম্বার")
    fun noChamber() = tr("No chamber takes bookings", "বুকিং নেয় এমন কোনো চেম্বার নেই")
    /**
     * The three legend labels repeat visitDone, visitBooked and the idea of an open slot; keep
     * them in step if the wording of one changes.
     */
    fun legendDone()  = tr("Done", "হয়েছে")
    fun legendBooked()= tr("Booked", "বুক করা")
    fun legendFree()  = tr("Free", "খালি")
    /**
     * The Bengali text puts the amount after the label while the English puts it first, so a must
     * be a complete amount on its own.
     */
    fun dueMoney(a: String)    = tr("$a due", "টাকা বাকি $a")
    fun dueLeft(a: String)     = tr("$a will stay due", "বাকি থাকবে $a")
    fun tDone()   = tr("Done", "হয়েছে")
    fun tBooked() = tr("Booked", "বুক করা")
    fun tLeft()   = tr("Left", "বাকি")
    /**
     * sold, soldOff and soldNone cover a package type with takers, one that has been switched off
     * but still has takers running, and one with none.
     */
    fun sold(n: Int)    = tr("$n took it", "${n.num()} জন নিয়েছেন")
    fun soldOff(n: Int) = tr("$n took it, theirs keep running", "${n.num()} জন নিয়েছেন, তাঁদেরটা চলবে")
    fun soldNone()      = tr("No one has taken it yet", "এখনো কেউ নেননি")

    // ── numbers to take money ───────────────────────────────────────────────
    fun numbersHead() = tr("Numbers to take money", "টাকা নেওয়ার নম্বর")
    /**
     * w is shown as the moment from which the new number becomes visible to patients.
     */
    fun numNew(w: String) = tr("New — patients see it from $w", "নতুন — $w থেকে রোগীরা দেখবেন")
    fun numOn() = tr("On — patients send to this number", "চালু — রোগীরা এই নম্বরে পাঠান")
    fun numOff() = tr("Off", "বন্ধ")
    fun changeNumbers() = tr("Change the numbers", "নম্বর বদলান")
    fun addNumber() = tr("Add a number", "নম্বর যোগ করুন")
    fun noNumber() = tr("No number yet", "এখনো কোনো নম্বর নেই")
    /**
     * Also returned by method() for the exact key "rocket"; any other spelling, such as "Rocket",
     * goes to InvoiceKinds.
     */
    fun rocket() = tr("Rocket", "রকেট")
    /** Rocket is named here; every other method's name comes from [InvoiceKinds]. */
    fun method(m: String) = if (m == "rocket") rocket() else InvoiceKinds.method(m)

    // ── the package detail ──────────────────────────────────────────────────
    fun left(n: Int) = tr("$n left", "${n.num()}টা বাকি")
    /**
     * For allUsed(4) the English reads "all 4 done", used when no session of the package is left.
     */
    fun allUsed(n: Int) = tr("all $n done", "${n.num()}টাই হয়েছে")
    fun usedN(n: Int) = tr("$n done", "${n.num()}টা হয়েছে")
    fun bookedN(n: Int) = tr("$n booked", "${n.num()}টা বুক করা আছে")
    /**
     * Counts booked sessions among those still left, not among all sessions of the package.
     */
    fun bookedOfLeft(n: Int) = tr("$n of the rest booked", "বাকির ${n.num()}টা বুক করা")
    fun bookedOn(d: String) = tr("$d booked", "$d বুক করা আছে")
    fun noneBooked() = tr("none booked", "কোনোটা বুক করা নেই")
    fun noVisits() = tr("No session yet", "এখনো কোনো সেশন নেই")
    fun sessionsHead() = tr("Sessions", "সেশন")
    fun stExpired() = tr("Time ran out", "মেয়াদ শেষ")
    fun stVoid() = tr("Receipt cancelled", "রসিদ বাতিল")
    fun stUsed() = tr("All done", "সবগুলো হয়েছে")
    fun stReturned() = tr("Money back for the rest", "বাকিগুলোর টাকা ফেরত")
    fun inPkg(n: Int) = tr("Package · $n left", "প্যাকেজ · ${n.num()}টা বাকি")
    fun lastDay(d: String) = tr("Last day: $d", "শেষ দিন: $d")
    fun lastDayOn(d: String) = tr("last day $d", "শেষ দিন $d")
    /**
     * lastDayFull and endingSoon carry the same two values, the day text d and the days still to
     * go n; only punctuation and capitals differ.
     */
    fun lastDayFull(d: String, n: Int) = tr("last day $d ($n days more)",
        "শেষ দিন $d (আর ${n.num()} দিন)")
    fun endingSoon(d: String, n: Int) = tr("Last day $d — $n days more",
        "শেষ দিন $d — আর ${n.num()} দিন")
    fun endsToday() = tr("Today is the last day", "আজই শেষ দিন")
    fun daysMore(n: Int) = tr("$n days more", "আর ${n.num()} দিন")
    fun takenNow() = tr("How much you took now", "এখন কত নিলেন")
    /**
     * Only names the rule that the amount must not exceed the price; nothing in this object
     * enforces it.
     */
    fun errAmount() = tr("Write the amount, not more than the price", "টাকার পরিমাণ লিখুন, দামের বেশি নয়")
    fun errName() = tr("Write the package's name", "প্যাকেজের নাম লিখুন")
    /**
     * The bounds 1 to 100 appear only inside the text; if the allowed range changes, both texts
     * need the new numbers.
     */
    fun errSessions() = tr("Sessions: 1 to 100", "সেশন: ১ থেকে ১০০")
    /**
     * Likewise the range 1 to 365 days is written into both texts by hand.
     */
    fun errDays() = tr("Days to use it: 1 to 365", "কত দিনে শেষ: ১ থেকে ৩৬৫")
    fun errFee() = tr("Write the online fee", "অনলাইন ফি লিখুন")
    fun errPrice() = tr("Write the price", "দাম লিখুন")
    fun tTotal() = tr("Total", "মোট")
    fun pPrice() = tr("Price", "দাম")
    fun pDue() = tr("Due", "বাকি")
    fun pPaid() = tr("Paid", "দেওয়া")
    /**
     * paidAll and paidFull return identical wording, as do money and moneyHead; each call site
     * picks one, so changing one leaves the other as it was.
     */
    fun paidAll() = tr("Paid in full", "পুরো টাকা দেওয়া")
    fun paidFull() = tr("Paid in full", "পুরো টাকা দেওয়া")
    fun money() = tr("Money", "টাকা")
    fun moneyHead() = tr("Money", "টাকা")
    fun seeReceipt() = tr("See the receipt", "রসিদ দেখুন")
    fun refundGo() = tr("To give money back, go to the receipt.", "ফেরত দিতে হলে রসিদে যান।")
    fun endedHead() = tr("Ended", "শেষ হয়েছে")
    fun endedCount(n: Int) = tr("$n ended", "${n.num()}টা শেষ")
    fun endedOn(d: String) = tr("ended $d", "$d শেষ")
    fun given() = tr("Package given", "প্যাকেজ দেওয়া হয়েছে")
    fun givenAgain() = tr("This package was given just now", "এই প্যাকেজ এইমাত্র দেওয়া হয়েছে")
    fun givenOn(d: String) = tr("given $d", "দেওয়া $d")
    fun forName(x: String) = tr("for $x", "$x-এর জন্য")
    fun addBooking() = tr("Add a booking", "বুকিং যোগ করুন")
    fun attachTitle() = tr("Add a booking to the package", "প্যাকেজে বুকিং যোগ করুন")
    fun attachRow() = tr("Count from the package", "প্যাকেজ থেকে ধরুন")
    fun attachBtn() = tr("Add", "যোগ করুন")
    fun attachNone() = tr("No booking of this patient to add", "যোগ করার মতো এই রোগীর কোনো বুকিং নেই")
    fun attached() = tr("Added to the package", "প্যাকেজে যোগ হয়েছে")
    fun detachRow() = tr("Take out of the package", "প্যাকেজ থেকে বাদ দিন")
    fun detached() = tr("Taken out of the package", "প্যাকেজ থেকে বাদ দেওয়া হয়েছে")

    // ── change-form ─────────────────────────────────────────────────────────
    fun formNew() = tr("New package", "নতুন প্যাকেজ")
    fun formEdit() = tr("Change the package", "প্যাকেজ বদলান")
    fun name() = tr("Name", "নাম")
    fun sessions() = tr("Number of sessions", "সেশন সংখ্যা")
    fun price() = tr("Price", "দাম")
    fun onlineFee() = tr("Online fee", "অনলাইন ফি")
    /**
     * refundRule and refundHead also return the same words.
     */
    fun refundRule() = tr("Refund rule", "ফেরতের নিয়ম")
    fun refundHead() = tr("Refund rule", "ফেরতের নিয়ম")
    fun noRule() = tr("No refund rule written", "ফেরতের নিয়ম লেখা নেই")
    fun days() = tr("Days to take the sessions in", "কত দিনের মধ্যে সেশনগুলো নিতে হবে")
    fun refundHint() = tr(
        "The patient sees this when taking the package. No phone number here.",
        "রোগী প্যাকেজ নেওয়ার সময় এটা দেখবেন। এখানে ফোন নম্বর লেখা যাবে না।")
    /**
     * h12 and h24 are fixed texts for the two common limits; any other number of hours goes
     * through hN.
     */
    fun h12() = tr("Up to 12 hours before the visit", "দেখার ১২ ঘণ্টা আগে পর্যন্ত")
    fun h24() = tr("Up to 24 hours before the visit", "দেখার ২৪ ঘণ্টা আগে পর্যন্ত")
    fun hN(n: Int) = tr("Up to $n hours before the visit", "দেখার ${n.num()} ঘণ্টা আগে পর্যন্ত")
    fun hNone() = tr("No refund", "ফেরত নেই")
    fun canGive() = tr("Can be given", "দেওয়া যাবে")
    fun canGiveOn() = tr("On — you can give it to patients once saved",
        "চালু — রাখার পরই রোগীদের দিতে পারবেন")
    fun canGiveOff() = tr("Off — it can't be given after saving either",
        "বন্ধ — রাখার পরও দেওয়া যাবে না")
    fun switchLabel(name: String) = tr("$name package on", "$name প্যাকেজ চালু")
    fun on() = tr("On — can be given", "চালু — দেওয়া যায়")
    fun off() = tr("Off — can't be given now", "বন্ধ — এখন দেওয়া যায় না")
    fun online() = tr("The patient pays online in the app", "রোগী অ্যাপে অনলাইনে দেবেন")
    /**
     * The Bengali text replaces the word for Settings with a gear sign, so the two versions do not
     * match word for word.
     */
    fun onlineAdd() = tr("Add an online chamber in Settings › Chamber",
        "⚙ › চেম্বার-এ অনলাইন চেম্বার যোগ করুন")
    fun onlineBack() = tr("If the patient cancels, refund", "রোগী বাতিল করলে ফেরত")
    fun onlineChamber() = tr("Online (video)", "অনলাইন (ভিডিও)")
    fun onlineHead() = tr("Online chamber (video)", "অনলাইন চেম্বার (ভিডিও)")
    fun onlineHint(a: String) = tr("$a is asked of the patient; it comes to your own number",
        "রোগীর কাছে $a চাওয়া হবে, আপনার নিজের নম্বরে আসবে")
    /**
     * a is the per-session amount and n the number of days the package runs from the day it is
     * given, for example a 30-day package.
     */
    fun perSession(a: String, n: Int) = tr(
        "Each session comes to $a. It runs $n days from the day you give it.",
        "প্রতি সেশন পড়বে $a। যেদিন দেবেন, সেদিন থেকে ${n.num()} দিন চলবে।")
    /**
     * n is the largest number of package types allowed, shown when that number is reached.
     */
    fun tooMany(n: Int) = tr("At most $n packages", "সর্বোচ্চ ${n.num()}টা প্যাকেজ")

    fun save() = tr("Save", "রাখুন")
    fun saved() = tr("Saved", "রাখা হয়েছে")

    // ── package types ───────────────────────────────────────────────────────
    fun makeType() = tr("Make a package", "প্যাকেজ বানান")
    fun newType() = tr("New package", "নতুন প্যাকেজ")
    /**
     * Parameters are made first, limit second; the English keeps that order ("2 of 5") while the
     * Bengali names the limit first, so swapping the arguments would make both texts wrong.
     */
    fun typesIntro(made: Int, limit: Int) = tr(
        "Patients can take several sessions together. $made of $limit packages made.",
        "রোগী একসাথে কয়েকটা সেশন নিতে পারবেন। ${limit.num()}টার মধ্যে ${made.num()}টা প্যাকেজ বানানো আছে।")
    /**
     * Used in place of typesIntro when the made-of-limit count is not shown.
     */
    fun typesIntroNone() = tr("Patients can take several sessions together.",
        "রোগী একসাথে কয়েকটা সেশন নিতে পারবেন।")
    fun typesFoot() = tr(
        "A change to a package applies only to those you give it to next. Those given before run as they were.",
        "কোনো প্যাকেজ বদলালে শুধু এরপর যাঁদের দেবেন তাঁদের বেলায় লাগবে। আগে দেওয়াগুলো যেমন ছিল তেমন চলবে।")
    /**
     * typeLine says "within" the day count while pkgLine just states it; both take count, amount
     * string and day count in that order.
     */
    fun typeLine(count: Int, a: String, dayCount: Int) = tr(
        "$count sessions · $a · within $dayCount days",
        "${count.num()} সেশন · $a · ${dayCount.num()} দিনের মধ্যে")
    fun pkgLine(count: Int, a: String, dayCount: Int) = tr(
        "$count sessions · $a · $dayCount days",
        "${count.num()} সেশন · $a · ${dayCount.num()} দিন")
    fun mineEmpty() = tr("No package yet", "এখনো কোনো প্যাকেজ নেই")
    fun noTypes() = tr("No package to give yet", "দেওয়ার মতো কোনো প্যাকেজ এখনো নেই")
    /**
     * give and giveRow return the same words, as do pickPkg and whichPkg; they stay separate so a
     * single screen's label can be reworded alone.
     */
    fun give() = tr("Give a package", "প্যাকেজ দিন")
    fun giveRow() = tr("Give a package", "প্যাকেজ দিন")
    /**
     * Mentions the receipt as well, since this button gives the package and produces its receipt
     * in one step.
     */
    fun giveBtn() = tr("Give the package and receipt", "প্যাকেজ দিন ও রসিদ")
    fun pickOne() = tr("Choose a package", "একটা প্যাকেজ বেছে নিন")
    fun pickPkg() = tr("Which package", "কোন প্যাকেজ")
    fun whichPkg() = tr("Which package", "কোন প্যাকেজ")
    /**
     * Shown when the patient's page is not open, so nothing can be shown to them there.
     */
    fun noPage() = tr("Their page isn't open now", "তাঁর পাতা এখন খোলা নেই")

    // ── live updates ────────────────────────────────────────────────────────
    fun claimed() = tr("the patient says it is sent — check it", "রোগী পাঠিয়েছেন বলছেন — মিলিয়ে নিন")

}
