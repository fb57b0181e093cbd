package com.garreto.blood.rx

import java.util.Locale
import java.util.regex.Pattern

/**
 * Reads lab result text as numbers and grades it against a normal range.
 *
 * [parse] understands the result grammar; [flag] and [implausible] grade
 * what it yields.
 */
object LabNumbers {

    /**
     * true when the result's number lies outside the given bounds. A result
     * without a number, or no bound at all, is never implausible.
     */
    fun implausible(result: String, low: Double?, high: Double?): Boolean {
        if (low == null && high == null) return false
        val v = parse(result)?.value ?: return false
        return (low != null && v < low) || (high != null && v > high)
    }

    /**
     * "high" above the high bound, "low" below the low bound, "" inside.
     * A "<" or ">" result is graded only on the side it points to.
     * null when there is no bound or the result carries no number.
     */
    fun flag(result: String, low: Double?, high: Double?): String? {
        // No bound at all: nothing to grade against.
        if (low == null && high == null) return null
        val r = parse(result) ?: return null
        return when (r.kind) {
            // A "<" result is "low" only if every value it admits is under the bound. "<5" against
            // low 5 gives "low"; against low 4 it cannot be graded, so it gives "".
            Kind.LESS  -> if (low  != null && r.value <= low)  "low"  else ""
            Kind.MORE  -> if (high != null && r.value >= high) "high" else ""
            Kind.EXACT -> when {
                high != null && r.value > high -> "high"
                low  != null && r.value < low  -> "low"
                else -> ""
            }
        }
    }

    /**
     * true ⇒ the result deviates from the normal option — counts as an
     * abnormal finding. An empty options list, a blank normal option or a
     * blank result gives the benefit of the doubt (normal).
     */
    fun differsFromNormal(result: String, text: String, options: List<String>): Boolean {
        if (options.isEmpty() || text.isBlank() || result.isBlank()) return false
        // Case and inner spacing are ignored, so "Not  Seen" matches "not seen".
        fun w(s: String) = s.trim().lowercase(Locale.ROOT).replace(Regex("\\s+"), " ")
        return w(result) != w(text)
    }

    /* ── parsing ─────────────────────────────────────────────── */

    enum class Kind { EXACT, LESS, MORE }
    data class Parsed(val value: Double, val kind: Kind)

    // Bangla digits ০–৯ in order; a digit's index is its value.
    private const val BN_DIGITS = "০১২৩৪৫৬৭৮৯"

    /** Folds Bangla digits to Latin ones; other characters stay as they are. */
    fun latin(s: String): String = s.map { c ->
        val i = BN_DIGITS.indexOf(c)
        if (i >= 0) ('0' + i) else c
    }.joinToString("")

    // longest-first
    private val BOUNDS: List<Pair<String, Kind>> = listOf(
        "<=" to Kind.LESS, "≤" to Kind.LESS, "<" to Kind.LESS,
        ">=" to Kind.MORE, "≥" to Kind.MORE, ">" to Kind.MORE,
    )

    // Strict number — optional leading sign, decimal, nothing else.
    private val NUMBER = Regex("^[+-]?\\d+(\\.\\d+)?$")
    private val SPAN = Regex("^(\\d+(?:\\.\\d+)?)\\s*(?:-|–|—|to)\\s*(\\d+(?:\\.\\d+)?)$")

    /**
     * Reads a result as a number, with a leading <=/≤/</>=/≥/> prefix taken as
     * its kind. Commas are dropped and Bangla digits folded. A plain span such
     * as "11 - 12" reads as its upper end. Anything else gives null.
     */
    fun parse(s: String?): Parsed? {
        var t = latin(s.orEmpty().trim()).replace(",", "").trim()
        var kind = Kind.EXACT
        // Order matters: "<=" must be tried before "<", or "<=5" would keep "=5" and fail NUMBER.
        for ((sym, k) in BOUNDS) if (t.startsWith(sym)) { t = t.substring(sym.length).trim(); kind = k; break }
        // Digits too many for a Double give Infinity, which is rejected here rather than graded.
        NUMBER.matches(t).let { if (it) return Parsed((t.toDoubleOrNull()?.takeIf(Double::isFinite)) ?: return null, kind) }
        // A prefixed span such as "<11-12" is not read.
        if (kind != Kind.EXACT) return null
        val m = SPAN.matchEntire(t) ?: return null
        // "11 - 12" gives 12; the larger end is taken even when written second.
        return Parsed(maxOf(m.groupValues[1].toDoubleOrNull() ?: return null,
                            m.groupValues[2].toDoubleOrNull() ?: return null), Kind.EXACT)
    }

    /**
     * The bound as a number: digits folded like [parse], commas dropped.
     * Deliberately not [parse] — a bound carries no prefix and is no span.
     * An empty value gives null; one that is not a finite number gives NaN.
     */
    fun rangeNum(s: String): Double? {
        val t = latin(s).replace(",", "").trim()
        if (t.isEmpty()) return null
        // NaN keeps a malformed bound apart from an absent one. Comparisons with NaN are false, so
        // that side never grades.
        return t.toDoubleOrNull()?.takeIf { it.isFinite() } ?: Double.NaN
    }
}
