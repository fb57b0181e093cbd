package com.garreto.blood.lab

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.util.Locale
import kotlin.math.abs
import kotlin.math.floor

/** Text and parsing helpers for the lab's price setup. */
object LabSetupText {
    fun summary(tests: Int, discount: Int?): String =
        tr("$tests tests on", "${num(tests)}টা পরীক্ষা চালু") +
            if (discount != null && discount > 0) " · ${LabPriceText.discount(discount)}" else ""

    /** Common turnaround times offered as one-tap presets. */
    fun tatPresets(): List<String> = listOf(tr("30 minutes", "৩০ মিনিট"), tr("1 hour", "১ ঘণ্টা"),
        tr("Same day", "একই দিন"), tr("24 hours", "২৪ ঘণ্টা"),
        tr("2 days", "২ দিন"), tr("3 days", "৩ দিন"))

    /** The first problem in the entered prices, discount or home collection fee; null when there is none. */
    fun checkPrices(
        rows: List<PriceRow>,
        disc: String,
        fee: String,
        homeCollection: Boolean
    ): String? {
        // A blank price (null) also maps to -1, so a missing price fails here; the second priceOf
        // call tells a blank ("write") from an invalid one ("check").
        rows.firstOrNull { (priceOf(it.price) ?: -1) < 0 }?.let { bad ->
            return if (priceOf(bad.price) == null) tr("${bad.name}: write the price", "${bad.name}: দাম লিখুন") else
                tr("${bad.name}: check the price", "${bad.name}: দাম দেখে নিন")
        }
        // A blank discount counts as 0 and passes; only -1 (not whole, negative or above 90)
        // fails.
        if ((wholeOf(disc, 90) ?: 0) < 0) return tr("Discount must be 0–90%", "ছাড় ০–৯০% এর মধ্যে দিন")
        // The fee is checked only when home collection is on; a blank fee is allowed, and the
        // limit is 5000.
        if (homeCollection && (wholeOf(fee, 5000) ?: 0) < 0) return tr(
            "Check the home collection fee", "বাসা থেকে নমুনার চার্জ দেখে নিন"
        )
        return null
    }

    fun defRange(p: TestParam): String {
        if (p.r != null) return defRangeOf(p.r)
        if (p.m != null && p.f != null) {
            return "${tr("M", "পু")}: ${defRangeOf(p.m)}, " +
                "${tr("F", "না")}: ${defRangeOf(p.f)}"
        }
        if (p.m != null) return defRangeOf(p.m)
        if (p.f != null) return defRangeOf(p.f)
        return p.text
    }

    private fun defRangeOf(r: Pair<Double?, Double?>?): String =
        if (r == null) "" else rangeText(r.first, r.second)

    /** True when norm(q) equals one of a test's names or aliases. */
    fun exact(tests: List<TestDef>, q: String): Boolean {
        val o = norm(q)
        return tests.any { t -> (listOf(t.name) + t.aliases).any { norm(it) == o } }
    }

    /** The low (i == 0) or high end of the first known range, as a field's hint. */
    fun hint(p: TestParam, i: Int): String {
        // The general range comes first, then male, then female.
        val r = p.r ?: p.m ?: p.f ?: return ""
        val v = if (i == 0) r.first else r.second
        return if (v == null) "" else formatNumber(v)
    }

    /** Is this test already priced? Matches by code, or by name when it has none. */
    fun has(rows: List<PriceRow>, code: String?, name: String) = rows.any {
        // With a code, names are ignored; a test without a code only matches rows that also have
        // none.
        if (code != null) it.code == code else it.code == null && norm(it.name) == norm(name)
    }

    /** Numeric when a range is known and the test is neither long text nor a choice of options. */
    fun isNumeric(p: TestParam) =
        (p.r != null || p.m != null || p.f != null) &&
            !p.long && p.options.isEmpty()

    /** Does this catalogue test match the search `q`? An empty search matches everything. */
    fun matches(t: TestDef, q: String): Boolean {
        val n = norm(q)
        if (n.isEmpty()) return true
        val hay = listOf(t.name, t.bn, t.code) + t.aliases
        return hay.any { norm(it).contains(n) }
    }

    /** A new id for each price row; never repeats within a run. */
    fun nextId(): Long { seq += 1; return seq }

    /** Message for changes only the owner may make. */
    fun ownerOnly() = tr("Only the owner can change this", "শুধু মালিক বদলাতে পারেন")

    /** Message shown after a save, naming anything that was kept as the lab's own test. */
    fun saved(kept: List<String>): String = when {
        kept.isNotEmpty() -> tr(
            "Saved. ${kept.joinToString(", ")} is no longer in the test list — kept as your own test",
            "সেভ হয়েছে। ${kept.joinToString(", ")} এখন পরীক্ষার ছকে নেই — নিজে লেখা পরীক্ষা হিসেবে রাখা হলো"
        )
        else -> tr("Saved — patients see these prices now", "সেভ হয়েছে — রোগীরা এখন এই দাম দেখবেন")
    }

    /**
     * Lowercases and turns every run of characters other than a–z, digits and Bangla
     * letters into a single space, then trims.
     */
    fun norm(s: String): String = s.lowercase(Locale.ROOT).replace(Regex("[^a-z0-9\u0980-\u09ff]+"), " ").trim()

    /** Accepts Bangla numerals as well as English and ignores commas; NaN when it isn't a finite number. */
    fun parseNum(s: String): Double? {
        // Bangla digits U+09E6–U+09EF map to ASCII digits by offset, so "১,২০০" becomes "1200".
        val bn = s.map { if (it.code in 0x09E6..0x09EF) ('0'.code + (it.code - 0x09E6)).toChar() else it }
            .joinToString("").replace(",", "").trim()
        if (bn.isEmpty()) return null
        val v = bn.toDoubleOrNull()
        // NaN, not null, marks text that was entered but isn't a finite number, such as "abc", so
        // callers can tell it from a blank field.
        return if (v != null && v.isFinite()) v else Double.NaN
    }

    /** A whole number from 0 to max; -1 when invalid, null when blank. */
    fun wholeOf(s: String, max: Int): Int? {
        val v = parseNum(s.replace("৳", "").replace("%", "")) ?: return null
        // Fractions fail: "12.5" gives -1, while "90" with max 90 gives 90.
        return if (v.isNaN() || v != floor(v) || v < 0 || v > max) -1 else v.toInt()
    }

    /** A whole price from 1 to 200000; -1 when invalid, null when blank. */
    fun priceOf(s: String): Int? {
        // Spaces are dropped as well, so "1 500" reads as 1500.
        val v = parseNum(s.replace("৳", "").replace(" ", "")) ?: return null
        return if (v.isNaN() || v != floor(v) || v < 1 || v > 200_000) -1 else v.toInt()
    }

    fun rowOf(i: LabPriceItem) =
        PriceRow(nextId(), i.code, i.name, i.price.toString(), i.tat, i.on, i.hidden)

    fun rangeText(lo: Double?, hi: Double?) = when {
        lo != null && hi != null -> "${formatNumber(lo)} – ${formatNumber(hi)}"
        hi != null -> "< ${formatNumber(hi)}"
        lo != null -> "> ${formatNumber(lo)}"
        else -> ""
    }

    /** One uniform number style: whole values print without a decimal part. */
    private fun formatNumber(v: Double): String {
        // Whole values under 1e9 print through Long, so 5.0 shows as "5"; larger ones keep
        // Double's own text.
        val whole = v == floor(v) && abs(v) < 1e9
        return num(if (whole) v.toLong().toString() else v.toString())
    }

    /**
     * Starts at 0, so the first id is 1, and it starts again with each process.
     */
    private var seq = 0L
}
