package com.garreto.blood.pharmacy

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

// ═══════════════════════════════════════════════════════════════
// MedQty — quantity helpers for MedFind.
//
//   · Quantities are shown as a count plus a unit word, in the active
//     language.
//   · Typed quantities may use Bengali or English digits.
// ═══════════════════════════════════════════════════════════════
object MedQty {
    /** Default upper bound for [parse]. */
    const val MAX = 999

    /** Upper bound for a stocked quantity. */
    const val HAVE_MAX = 9999

    /** "১০০টি লাগবে" / "Needs 100 pcs" — the requested quantity, in the active language. */
    fun need(q: Int?, unit: String?): String {
        // A null quantity gives an empty string, not "Needs" with no count.
        if (q == null) return ""
        val bn = isBangla()
        val count = text(q, unit)
        return if (bn) "$count লাগবে" else "Needs $count"
    }

    /** Parses a typed quantity: English digits (0-9) or Bengali digits
     *  (০-৯, U+09E6..U+09EF), optional surrounding spaces, 1–4 digits. Returns
     *  the quantity if it lies in 1..[max], else null. */
    fun parse(s: String, max: Int = MAX): Int? {
        // Bengali digits map to ASCII by offset from U+09E6, so "১২" becomes "12". Trimming comes
        // first, so inner spaces still fail.
        val digits = s.trim()
            .map { c -> if (c.code in 0x09E6..0x09EF) ('0' + (c.code - 0x09E6)) else c }
            .joinToString("")
        // \d matches only ASCII digits here, so digits from other scripts are rejected. The
        // four-digit cap keeps toInt in range, so a max above 9999 is never reached.
        if (!Regex("^\\d{1,4}$").matches(digits)) return null
        val q = digits.toInt()
        // Zero is rejected, and leading zeros are accepted: "0007" gives 7.
        return q.takeIf { it in 1..max }
    }

    /** "আছে — ৬০টি · পুরোটা আছে" / "Has 60 pcs · all you need" / "Has it".
     *  The count is shown in the shop's unit, else in the requested unit. */
    fun reply(f: MyFind, s: FindShop): String {
        val have = s.haveQty
        return if (have == null) {
            tr("Has it", "আছে বলেছে")
        } else {
            // If neither unit is set, text falls back to "pcs" / "টি".
            val qty = text(have, s.haveUnit ?: f.unit)
            when {
                // A stocked count equal to the need counts as "all you need".
                f.qty != null && have >= f.qty -> {
                    if (isBangla()) "আছে — $qty · পুরোটা আছে" else "Has $qty · all you need"
                }
                f.qty != null -> {
                    if (isBangla()) "আছে — $qty (আপনার দরকার ${num(f.qty)})"
                        else "Has $qty (you need ${f.qty})"
                }
                else -> if (isBangla()) "আছে — $qty" else "Has $qty"
            }
        }
    }

    /** The count with its unit, e.g. "৩টি" / "3 pcs". */
    fun text(q: Int, unit: String?): String {
        return if (isBangla()) {
            val n = num(q)
            // Unknown and null units, including "unit" from unitsFor, fall through to the generic
            // counter.
            when (unit) {
                "pcs" -> "$n পিস"
                "strip" -> "$n পাতা"
                "vial" -> "${n}টি/ভায়াল"
                "bottle" -> "$n বোতল"
                else -> "${n}টি"
            }
        } else {
            // English: "1 pc" / "2 pcs".
            val word = when (unit) {
                "pcs" -> if (q == 1) "pc" else "pcs"
                "strip" -> if (q == 1) "strip" else "strips"
                "vial" -> if (q == 1) "vial" else "vials"
                "bottle" -> if (q == 1) "bottle" else "bottles"
                else -> if (q == 1) "pc" else "pcs"
            }
            "$q $word"
        }
    }

    /** Language-aware unit label (picker / headings). */
    fun unitName(u: String): String = when (u) {
        "pcs" -> tr("Pieces", "পিস")
        "strip" -> tr("Strip", "পাতা")
        "vial" -> tr("Vial", "টি/ভায়াল")
        "bottle" -> tr("Bottle", "বোতল")
        else -> tr("Pieces", "টি")
    }

    /** Language-aware bare unit noun ("strips" / "পাতা"). */
    fun unitWord(unit: String?): String
        = when (unit) {
        "pcs" -> if (isBangla()) "পিস" else "pcs"
        "strip" -> if (isBangla()) "পাতা" else "strips"
        "vial" -> if (isBangla()) "টি/ভায়াল" else "vials"
        "bottle" -> if (isBangla()) "বোতল" else "bottles"
        else -> if (isBangla()) "টি" else "pcs"
    }

    /**
     * The countable units for a quantity, derived from the drug's form.
     * Default (null/unknown) = "unit".
     */
    fun unitsFor(drugForm: String?): List<String> {
        // Null becomes "", which matches nothing and gives "unit". Lowercasing lets "Tablet"
        // match. The first matching branch wins, so a form naming both "inject" and "suspension"
        // gives "vial".
        val form = (drugForm ?: "").lowercase()
        return when {
            "inject" in form || "infusion" in form || "vaccine" in form -> listOf("vial")
            "tablet" in form || "capsule" in form || "cozycap" in form -> listOf("strip", "pcs")
            "nebuliser" in form || "respirator" in form -> listOf("unit")
            listOf("syrup", "suspension", "elixir", "linctus", "oral solution")
                .any { it in form } -> listOf("bottle")
            else -> listOf("unit")
        }
    }
}
