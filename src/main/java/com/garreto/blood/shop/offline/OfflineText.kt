/*
 * Builds the words the offline mode shows, each as an English and a Bangla pair passed to tr, with
 * counts run through num in the Bangla text. chip reads an OfflineStatus and picks one status line
 * by a fixed order of checks. The other functions give fixed lines for setup, errors, checks on
 * entries and stock. They are called on each use rather than stored, so each call builds its text
 * again, and ENABLE_WARNING is a getter for the same reason. workWord and unreadable feed chip,
 * and stockHas leans on shared formatters from the invoice and stock code.
 */
package com.garreto.blood.shop.offline

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.shop.counter.DeskText
import com.garreto.blood.shop.stock.stockWords

/** The offline words, in English and Bangla. */
object OfflineText {

    /** The chip we show, already in words, or null when there is
     *  nothing to say. `workWord` is the profession's word for
     *  "work": "sales" or "bills" or "fees". */
    fun chip(s: OfflineStatus, now: Long = System.currentTimeMillis()): String? {
        // Worked out once before the checks, although only the two no-internet branches use it.
        // With kind "pharmacy" and pending 3 while offline, the line reads "No internet — sales
        // are being saved, 3 left to send".
        val word = workWord(s.kind)
        return when {
            // A removed phone that is not registered gets only the
            // revoked line.
            s.revoked && !s.registered -> revoked()
            // Receipts that will not open are said before any "all sent".
            s.unreadable > 0 -> unreadable(s.unreadable)
            // Comes after the revoked and unreadable checks, so an expired login is said only when
            // no receipt is unreadable. A revoked phone that is still registered does not stop at
            // the first branch and reaches this one and the later ones.
            s.gate == "login_expired" -> expired()
            s.gate == "clock" -> clockWrong()
            // Being offline outranks syncing and sent states. The English count is the raw Int and
            // only the Bangla one goes through num.
            !s.online && s.pending > 0 -> tr(
                "No internet — $word are being saved, ${s.pending} left to send",
                "ইন্টারনেট নেই — $word জমা হচ্ছে, ${num(s.pending)} টা বাকি")
            // Reached offline only when pending is zero or below, so nothing waits to be sent.
            !s.online -> tr(
                "No internet — you can still write $word offline",
                "ইন্টারনেট নেই — অফলাইনে $word লিখতে পারেন")
            // Online from here on. Syncing alone, with nothing pending, falls through to the later
            // checks.
            s.syncing && s.pending > 0 -> tr(
                "Sending… ${s.pending} left",
                "পাঠানো হচ্ছে… ${num(s.pending)} টা বাকি")
            // Online, with work pending and no sync running.
            s.pending > 0 -> tr(
                "${s.pending} waiting to be sent",
                "${num(s.pending)} টা পাঠানো বাকি")
            // Work the server did not accept is not "sent" — it needs
            // to be looked at.
            s.rejected > 0 -> tr(
                "${s.rejected} not accepted or kept for the owner — check",
                "${num(s.rejected)} টা সার্ভার নেয়নি বা রেখেছে — দেখুন")
            // Warnings are said only when nothing is pending and nothing was rejected.
            s.warnings > 0 -> tr(
                "${s.warnings} warnings — check",
                "${num(s.warnings)} টা সতর্কতা — দেখুন")
            // The 7-day limit is written into the text. Only offlineDays comes from the status.
            s.graceWarn -> tr(
                "No internet for ${s.offlineDays} days. Offline work stops at 7 days.",
                "${num(s.offlineDays)} দিন ইন্টারনেট নেই। ৭ দিন হলে অফলাইন কাজ বন্ধ হবে।")
            // "All sent" stays for a few seconds after the last send.
            s.sentAt > 0 && now - s.sentAt < 6_000L ->
                allSent()
            else -> null
        }
    }

    /**
     * Any kind not listed, including an empty one, gets the general word "work".
     */
    fun workWord(kind: String) = when (kind) {
        "pharmacy" -> tr("sales", "বিক্রি")
        "lab" -> tr("bills", "বিল")
        "chamber" -> tr("fees", "ফি")
        else -> tr("work", "কাজ")
    }

    /**
     * chip shows this only while sentAt is above zero and now minus sentAt is under 6000 ms. With
     * sentAt 10_000 it is shown at now 15_999 and gone at 16_000, when chip returns null.
     */
    fun allSent() = tr("All sent ✓", "সব পাঠানো হয়েছে ✓")
    /** The business card's note under "Offline work" before it is turned on. */
    val ENABLE_WARNING: String
        get() = tr("Sales made without internet are sent when it is back. Log in online at least once every 7 days.",
            "ইন্টারনেট ছাড়া লেখা বিক্রি নেট এলে পাঠানো হয়। অন্তত ৭ দিনে একবার অনলাইনে লগইন করুন।")
    /**
     * Puts the profession's work word before the name, for example "Offline bills — <name>" when
     * the kind is "lab".
     */
    fun offlineOf(kind: String, name: String) = tr("Offline ${workWord(kind)} — $name", "অফলাইন ${workWord(kind)} — $name")

    fun notRegistered() = tr("Turn on offline mode on this phone first",
        "আগে এই ফোনে অফলাইন চালু করুন")
    /**
     * chip never returns this line. It uses revoked() only for a phone that is both revoked and
     * not registered.
     */
    fun revokedSending() = tr(
        "This phone was removed — sending what was written before, then offline stops here",
        "এই ফোন সরানো হয়েছে — আগে লেখা কাজ পাঠানো হচ্ছে, তারপর এখানে অফলাইন বন্ধ")
    fun stuckTitle() = tr("Offline work not sent for a day",
        "অফলাইনের কাজ এক দিন ধরে পাঠানো হয়নি")
    /**
     * The count is not made plural in English, so 1 reads "1 waiting".
     */
    fun stuckBody(count: Int) = tr(
        "$count waiting. Open Lifolo with internet so it goes to the server.",
        "${num(count)}টা বাকি। ইন্টারনেট দিয়ে Lifolo খুলুন, তাহলে সার্ভারে যাবে।")
    /**
     * The first and highest-priority result of chip, for a removed phone that is not registered.
     */
    fun revoked() = tr("This phone was removed from the business. Offline work is off.",
        "এই ফোন ব্যবসা থেকে সরানো হয়েছে। অফলাইন কাজ বন্ধ।")
    fun needOnline() = tr(
        "Connect to the internet once to set this up on this phone",
        "এই ফোনে চালু করতে একবার ইন্টারনেটে যুক্ত হোন")
    fun receiptMissing() = tr("Receipt not found on this phone", "রসিদটা এই ফোনে নেই")
    fun sellNoStock() = tr("Sell this without stock", "এটা স্টক ছাড়া বিক্রি করুন")
    fun wrongKind() = tr("This can't be recorded here", "এখানে এটা লেখা যায় না")
    fun deskLocked() = tr("Tap your name and enter your PIN first",
        "আগে নিজের নাম ছুঁয়ে পিন দিন")

    /** Words for the server's reason codes; an unknown code is shown as it came. */
    fun errorCode(code: String) = when (code) {
        "price_changed" -> tr("Sold at the price the device had then",
            "যন্ত্রে তখন যে দাম ছিল সেই দামে বিক্রি")
        "bad_at" -> tr("The phone's time was wrong", "ফোনের সময় ভুল ছিল")
        "bad_no" -> tr("Receipt number problem", "রসিদ নম্বরে সমস্যা")
        "receipt_void" -> tr("Money taken on a receipt that is void — not entered",
            "বাতিল রসিদে টাকা নেওয়া — হিসাবে তোলা হয়নি")
        "unknown_item" -> tr("A product deleted meanwhile — taken by its name",
            "এর মধ্যে মোছা পণ্য — নামে ধরা হয়েছে")
        "too_old" -> tr("Older than 45 days — not entered, kept for the owner",
            "৪৫ দিনের বেশি পুরোনো — হিসাবে তোলা হয়নি, মালিক দেখবেন")
        "stock_short" -> tr("More sold than the stock — count it",
            "স্টকের চেয়ে বেশি বিক্রি — গুনে দেখুন")
        "ref_held" -> tr("Its receipt was not entered — so this was not either",
            "এর রসিদ হিসাবে ওঠেনি — তাই এটাও না")
        "total_diff" -> tr("The device's total was different — the server's total counts",
            "যন্ত্রের মোট আলাদা ছিল — সার্ভারের মোট ধরা হয়েছে")
        "renumbered" -> tr("Got another receipt number", "অন্য রসিদ নম্বর পেয়েছে")
        "already_void" -> tr("This receipt was void already", "রসিদটি আগেই বাতিল ছিল")
        "stock_expired" -> tr("An expired product was sold", "মেয়াদ শেষ পণ্য বিক্রি হয়েছে")
        "bad_ref" -> tr("The receipt it refers to was not accepted",
            "যে রসিদের কাজ, সেটা নেওয়া হয়নি")
        "late" -> tr("Its day was already closed — entered on the day it arrived",
            "এর দিন আগেই পাকা হয়েছিল — যেদিন এল সেদিনে তোলা")
        "clock" -> tr("The device's clock was off — the server's time was used",
            "যন্ত্রের ঘড়ি ঠিক ছিল না — সার্ভারের সময় ধরা হয়েছে")
        "phone" -> tr("The phone number was not valid and was left out",
            "ফোন নম্বর ঠিক ছিল না, বাদ দেওয়া হয়েছে")
        "state" -> tr(
            "The booking or order was cancelled meanwhile — the receipt is kept",
            "এর মধ্যে বুকিং বা অর্ডার বাতিল হয়েছিল — রসিদ রাখা হয়েছে")
        "no_receipt" -> tr(
            "The shop could not issue receipts then — only the books have it",
            "তখন দোকান রসিদ দিতে পারত না — শুধু হিসাবের খাতায় আছে")
        "wrong_kind" -> wrongKind()
        "staff_rule" -> tr("Outside the staff member's limits — the owner looks at it",
            "কর্মীর সীমার বাইরে — মালিক দেখবেন")
        "series_mismatch" -> tr("Receipt number problem", "রসিদ নম্বরে সমস্যা")
        "after_removal" -> tr("Sent after the device was removed",
            "যন্ত্র সরানোর পরে পাঠানো")
        "overpaid" -> tr("More money than was due — the extra is not entered",
            "বাকির চেয়ে বেশি টাকা — বাড়তিটা হিসাবে নেই")
        "stock_reconcile" -> tr("More sold than the stock — count it",
            "স্টকের চেয়ে বেশি বিক্রি — গুনে দেখুন")
        "reconcile" -> tr("More sold than the stock — count it",
            "স্টকের চেয়ে বেশি বিক্রি — গুনে দেখুন")
        "staff_removed" -> tr("The staff member was removed — the owner looks at it",
            "কর্মীকে সরানো হয়েছিল — মালিক দেখবেন")
        "duplicate" -> tr("Already entered once", "আগেই একবার তোলা হয়েছে")
        "ref_rejected" -> tr("The receipt it refers to was not accepted",
            "যে রসিদের কাজ, সেটা নেওয়া হয়নি")
        "staff_sig" -> tr("The staff member's signature did not match — kept for the owner",
            "কর্মীর সই মেলেনি — মালিকের জন্য রাখা")
        else -> tr("Not accepted", "নেওয়া হয়নি") + " ($code)"
    }

    /**
     * A general message for an entry that failed a check, with no detail about which field.
     */
    fun invalid() = tr("Check the entry", "লেখা ঠিক আছে কি না দেখুন")
    fun featureOff() = tr("Offline mode is not on for you yet",
        "অফলাইন এখনো আপনার জন্য চালু হয়নি")
    fun needsTick() = tr("You are not allowed to do this — it needs approval",
        "এই কাজের অনুমতি আপনার নেই — অনুমতি লাগবে")
    /**
     * Tells the user to work online when this phone cannot keep offline receipts safely.
     */
    fun keystore() = tr(
        "This phone can't keep offline receipts safely. Use it online.",
        "এই ফোনে অফলাইন রসিদ নিরাপদে রাখা যাচ্ছে না। ইন্টারনেটে কাজ করুন।")
    fun notReady() = tr("Open the business first", "আগে ব্যবসাটা খুলুন")
    fun badSig() = tr("This phone's signature was not accepted — tell the owner",
        "এই ফোনের স্বাক্ষর সার্ভার নেয়নি — মালিককে জানান")

    /**
     * Both languages use the same text from DeskText.pctText, and Bangla then runs it through num.
     * The percent sign and the words are added here.
     */
    fun overLimit(pct: Double): String {
        val text = DeskText.pctText(pct)
        return tr("$text% off is above your limit — it needs approval",
            "${num(text)}% ছাড় আপনার সীমার বাইরে — অনুমতি লাগবে")
    }
    /**
     * Paired with noStock as the two choices for how a line is sold.
     */
    fun fromStock() = tr("From stock", "স্টক থেকে")
    fun noStock() = tr("Without stock", "স্টক ছাড়া")
    /**
     * Explains the noStock choice: the sale counts as income only and leaves the stock unchanged.
     */
    fun noStockNote() = tr("Income only — no stock change. You can put it in stock later.",
        "শুধু আয় — স্টক বদলায় না। পরে \"স্টকে তুলুন\" করা যায়।")
    fun notInStock() = tr("Not in the stock list — sell it \"without stock\"",
        "স্টকের তালিকায় নেই — \"স্টক ছাড়া\" বিক্রি করুন")
    fun expiredItem(name: String) = tr("$name is expired — can't sell from stock",
        "$name-এর মেয়াদ শেষ — স্টক থেকে বিক্রি হবে না")
    fun tooMuch() = tr("More than the due amount", "বাকির চেয়ে বেশি")
    fun feeBelowAdvance() = tr("The fee can't be less than the advance",
        "ফি অগ্রিমের চেয়ে কম হতে পারে না")
    /**
     * The 100-line limit is written into the text here.
     */
    fun tooManyLines() = tr("At most 100 lines in one bill", "একটা বিলে সর্বোচ্চ ১০০টা লাইন")
    /**
     * The 11-digit rule and the 017 example are written into the text only.
     */
    fun badPhone() = tr("Check the mobile number (11 digits, like 017…)",
        "মোবাইল নম্বর দেখে নিন (১১ অঙ্ক, যেমন ০১৭…)")
    /**
     * An operation type with no case here is shown as the raw code itself.
     */
    fun opName(type: String) = when (type) {
        "sale" -> tr("Sale", "বিক্রি")
        "checkin" -> tr("Arrived", "এসেছেন")
        "fee" -> tr("Fee", "ফি")
        "pay" -> tr("Due collected", "বাকি আদায়")
        "void" -> tr("Void", "বাতিল")
        "lab_bill" -> tr("Lab bill", "ল্যাব বিল")
        "walkin" -> tr("Walk-in patient", "সরাসরি আসা রোগী")
        "purchase" -> tr("Purchase", "মাল কেনা")
        "adjust" -> tr("Stock fix", "স্টক ঠিক")
        else -> type
    }

    /**
     * The line shown for a single receipt the server did not take.
     */
    fun receiptRejected() = tr("The server did not accept this receipt",
        "এই রসিদ সার্ভার নেয়নি")
    /**
     * Says nothing was lost and that the send will be tried again on its own.
     */
    fun sendFailed() = tr("Couldn't send now — it tries again by itself",
        "এখন পাঠানো গেল না — নিজে থেকে আবার চেষ্টা হবে")
    /**
     * The Bangla text leaves out the English "then try again".
     */
    fun diskFull() = tr("The phone is out of space. Delete some files, then try again.",
        "ফোনের জায়গা শেষ, কিছু ফাইল মুছুন")

    /**
     * chip gives this for the "login_expired" gate, after the revoked and unreadable checks.
     */
    fun expired() = tr(
        "No internet for 7 days. Connect once — then it works again.",
        "৭ দিন ধরে ইন্টারনেট নেই। একবার ইন্টারনেটে যুক্ত হোন — তারপর আবার চলবে।")
    /**
     * chip gives this for the "clock" gate, after the expired-login check.
     */
    fun clockWrong() = tr(
        "The phone's clock went back. Fix the date and time.",
        "ফোনের সময় পিছিয়ে গেছে। তারিখ আর সময় ঠিক করুন।")

    /**
     * The English form depends on n: 1 gives "1 offline entry is not sent yet", and any other
     * value, 0 included, gives "entries are". The Bangla form is the same for every n.
     */
    fun unsentLogout(n: Int) = tr(
        "$n offline ${if (n == 1) "entry is" else "entries are"} not sent yet",
        "${num(n)}টা কাজ পাঠানো বাকি")

    /**
     * The 30-day window is written into the text only.
     */
    fun nearExpiry() = tr("Expires within 30 days", "৩০ দিনের মধ্যে মেয়াদ শেষ")

    /**
     * A short form of the "kept for the owner" idea that several errorCode texts also state.
     */
    fun held() = tr("Kept on the server — the owner will look",
        "সার্ভারে রাখা — মালিক দেখবেন")
    fun alreadyVoid() = tr("This receipt is already void", "রসিদটা আগেই বাতিল")
    fun countFirst() = tr("Count and correct the stock first", "আগে গুনে স্টক ঠিক করুন")

    /**
     * Formats the quantity with InvoiceText.qty. The boolean is false for English and true for
     * Bangla, and the Bangla adds the count word itself.
     */
    fun stockHas(name: String, qty: Double) =
        tr("$name: only ${InvoiceText.qty(qty, false)} in stock",
            "$name: স্টকে আছে ${InvoiceText.qty(qty, true)} টা")

    /** The quantity in stock in words, with its unit. */
    fun stockHas(name: String, qty: Double, unit: String,
                 order: Int?, size: Int?): String =
        tr("$name: only ${stockWords(qty, unit, order, size, false)} in stock",
            "$name: স্টকে আছে ${stockWords(qty, unit, order, size, true)}")

    /**
     * chip shows this second, before any gate or sent state, whenever unreadable is above zero.
     * The English picks "entry" only when n is 1, and the text asks the user not to clear the app
     * data.
     */
    fun unreadable(n: Int) = tr(
        "$n unsent ${if (n == 1) "entry" else "entries"} can't be opened on this phone. " +
            "Don't clear the app — they are kept.",
        "${num(n)}টা না পাঠানো কাজ এই ফোনে খোলা যাচ্ছে না। অ্যাপের ডেটা মুছবেন না — কাজগুলো রাখা আছে।")
}
