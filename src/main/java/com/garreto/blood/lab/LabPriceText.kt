package com.garreto.blood.lab

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.pharmacy.PharmacyBooks

// Plain-language text for lab prices and home visits.
object LabPriceText {

    private const val DAY = 24 * 60 * 60 * 1000L

    // Start of the current day in Dhaka (UTC+6).
    fun today(): Long {
        // Shifting by six hours before flooring makes the day boundary fall at Dhaka midnight, not
        // UTC midnight. floorDiv also rounds down for times before the epoch.
        val dhaka = System.currentTimeMillis() + 6 * 60 * 60 * 1000L
        return Math.floorDiv(dhaka, DAY) * DAY
    }

    /**
     * The day gap is rounded to the nearest whole day, so 36 hours ahead gives 2. Past dates and
     * gaps above two days fall through to a formatted date.
     */
    fun dayWord(date: Long): String = when (Math.round(((date - today()).toDouble() / DAY)).toInt()) {
        0 -> tr("Today", "আজ")
        1 -> tr("Tomorrow", "কাল")
        2 -> tr("Day after", "পরশু")
        else -> Rules.formatDate(date)
    }

    fun taka(amount: Int) = PharmacyBooks.taka(amount.toDouble())
    fun estimate(amount: Int) = tr("About ${taka(amount)}", "আনুমানিক ${taka(amount)}")

    fun cover(done: Int, total: Int) = tr("$done of $total tests", "${num(total)}টার ${num(done)}টা পরীক্ষা")

    // "20% off all tests"
    fun discount(pct: Int?) = if (pct != null && pct != 0) tr("$pct% off all tests", "সব পরীক্ষায় ${num(pct)}% ছাড়") else ""

    // "5 of 6 tests · About ৳650"
    fun coverEstimate(done: Int, total: Int, amount: Int?): String =
        cover(done, total) + (amount?.let { " · " + estimate(it) } ?: "")

    // "৳850 − 20% off = about ৳680"
    fun breakdown(price: Int?, discountPct: Int?, discounted: Int?): String =
        if (discounted == null) ""
        else if (price != null && discountPct != null && discountPct > 0)
            /**
             * The breakdown is shown only for a positive discount with a known price; otherwise
             * only the discounted estimate is shown.
             */
            tr("Price ${taka(price)} − $discountPct% off = about ${taka(discounted)}",
                "দাম ${taka(price)} − ${num(discountPct)}% ছাড় = আনুমানিক ${taka(discounted)}")
        else estimate(discounted)

    // "5/6 tests done here; not done: HbA1c"
    fun here(done: Int, total: Int, missing: List<String>): String =
        tr("$done/$total tests done here", "এখানে হয় ${num(done)}/${num(total)}টা পরীক্ষা") +
            if (missing.isNotEmpty()) tr("; not done: ", "; হয় না: ") + missing.joinToString(", ") else ""

    /**
     * An unknown slot gives an empty string, which wanted() then drops.
     */
    fun slot(s: String) = when (s) {
        "early" -> tr("7–9 AM", "সকাল ৭–৯")
        "morning" -> tr("9 AM–12 PM", "সকাল ৯–১২")
        "afternoon" -> tr("3–6 PM", "বিকেল ৩–৬")
        else -> ""
    }

    /**
     * Any status other than the three named ones reads as still waiting for a time.
     */
    fun homeStatusPatient(h: LabHome) = when (h.status) {
        "confirmed" -> tr("Coming ${visit(h)}", "${visit(h)} আসবে")
        "expired" -> tr("Sample from home · ${wanted(h)} — time has passed",
            "বাসা থেকে নমুনা · ${wanted(h)} — সময় পেরিয়ে গেছে")
        "declined" -> tr("Can't come home — give the sample at the lab",
            "বাসায় আসবে না — ল্যাবে গিয়ে নমুনা দিন")
        else -> tr("Sample from home · ${wanted(h)} — waiting for the time",
            "বাসা থেকে নমুনা · ${wanted(h)} — সময় জানাবে")
    }

    fun homeLineLab(h: LabHome) = when (h.status) {
        "confirmed" -> tr("From home · ${visit(h)}", "বাসা থেকে · ${visit(h)}")
        "expired" -> tr("From home · ${wanted(h)} — time has passed",
            "বাসা থেকে · ${wanted(h)} — সময় পেরিয়ে গেছে")
        "declined" -> tr("Home visit: no", "বাসায় যাওয়া: না")
        else -> tr("From home · ${wanted(h)} — confirm the time",
            "বাসা থেকে · ${wanted(h)} — সময় জানান")
    }

    // The home visit can still be changed while the order is sent and the visit is requested or expired.
    fun homeEditable(home: LabHome?, orderStatus: String): Boolean =
        home != null && orderStatus == "sent" && (home.status == "requested" || home.status == "expired")

    // "About ৳600 (20% off) + Sample from home: free"
    fun snapLine(p: PriceSnap, home: LabHome?): String =
        estimate(p.estimate) +
            (if (p.discountPct != null && p.discountPct > 0) " (${tr("${p.discountPct}% off", "${num(p.discountPct)}% ছাড়")})" else "") +
            (if (home?.fee != null && home.status != "declined") " + " + homeFee(home.fee) else "") +
            (if (p.missing.isNotEmpty()) " · " + missing(p.missing) else "")

    // "Sample from home: ৳200" / "free"
    fun homeFee(fee: Int?) = if (fee == null) ""
        else if (fee == 0) tr("Sample from home: free", "বাসা থেকে নমুনা: ফ্রি")
        else tr("Sample from home: " + taka(fee), "বাসা থেকে নমুনা: " + taka(fee))

    // "No price for HbA1c"
    fun missing(m: List<String>) = if (m.isEmpty()) ""
        else tr("No price for " + m.joinToString(", "), m.joinToString(", ") + " দাম জানা নেই")

    // "Price not known — ask on the phone"
    fun noPrice() = tr("Price not known — ask on the phone", "দাম জানা নেই — ফোনে জেনে নিন")

    /**
     * For example, "9:30" goes to formatTime(9, 30) and missing minutes count as 0. A non-numeric
     * hour returns the input unchanged.
     */
    fun hhmm(time: String): String {
        val p = time.split(":")
        val h = p.getOrNull(0)?.toIntOrNull()
        return if (h != null) Rules.formatTime(h, p.getOrNull(1)?.toIntOrNull() ?: 0) else time
    }

    // Day word and time of the visit, e.g. "Tomorrow 9:30".
    fun visit(h: LabHome) = if (h.time.isBlank()) ""
        else dayWord(if (h.visitDate > 0) h.visitDate else h.date) + " " + hhmm(h.time)

    // "Tomorrow · 9 AM–12 PM"
    fun wanted(h: LabHome) = listOf(dayWord(h.date), slot(h.slot)).filter { it.isNotBlank() }.joinToString(" · ")

    // The three booking slots.
    val SLOTS = listOf("early", "morning", "afternoon")

    /**
     * Hours use the 24-hour clock and match the slot() labels. The end hour is exclusive.
     */
    private val SLOT_HOURS = mapOf("early" to (7 to 9), "morning" to (9 to 12), "afternoon" to (15 to 18))

    // Half-hour start times inside the slot, as "HH:mm".
    fun slotTimes(s: String): List<String> {
        val (from, to) = SLOT_HOURS[s] ?: return emptyList()
        // For example, "morning" gives 540 until 720 in steps of 30, which is six times from 09:00
        // to 11:30.
        return (from * 60 until to * 60 step 30).map {
            "%02d:%02d".format(java.util.Locale.US, it / 60, it % 60)
        }
    }

    // Only today's slots can have passed: a slot is over once Dhaka time reaches its end hour.
    fun slotPassed(dayOffset: Int, s: String): Boolean {
        if (dayOffset != 0) return false
        val (h, m) = Rules.dhakaHourMinute(System.currentTimeMillis())
        // An unknown slot falls back to hour 24, the end of the day.
        return h * 60 + m >= (SLOT_HOURS[s]?.second ?: 24) * 60
    }
}
