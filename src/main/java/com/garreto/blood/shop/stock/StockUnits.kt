package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.isBangla
import com.garreto.blood.invoice.InvoiceText
import java.util.Locale
import kotlin.math.floor
import kotlin.math.max

/**
 * Pack-form quantity model. Stock is stored in base units; a batch may carry
 * a per-strip count (base units per strip) and a per-box count (strips per box).
 * A level is offered only when its count is at least 2 (strip) or positive (box).
 */

/** Only loose pieces (or an unspecified unit) can be packed in strips. */
private fun stripUnit(unit: String): Boolean = unit == "" || unit == "piece"

/**
 * True when [count] is at most 1, or when [value] times [count] (rounded to
 * 2 decimals) is a whole number.
 */
fun wholeBase(value: Double, count: Int): Boolean {
    // Rounding to 2 decimals absorbs floating-point noise before the whole-number test. For
    // example, 0.5 × 4 = 2.0 is whole, but 0.5 × 3 = 1.5 is not.
    val scaled = Math.round(value * count * 100) / 100.0
    return count <= 1 || scaled == floor(scaled)
}

/** True when [asked] exceeds what is left of [onHand] after removing [expired] (only when something has expired). */
fun expiredAsks(onHand: Double, expired: Double, asked: Double): Boolean =
    expired > 0.0 && asked > Math.round(max(0.0, onHand - expired) * 100) / 100.0

/**
 * Spells a base-unit quantity as packs, largest first: "2 box 3 strip 4 pcs".
 * Null or NaN reads as a dash; negative values get a minus sign.
 */
fun stockWords(
    value: Double?,
    unit: String,
    perStrip: Int?,
    perBox: Int?,
    b: Boolean,
): String {
    if (value == null || value.isNaN()) return "—"
    // The sign is added once, and the recursion always receives a positive value.
    if (value < 0.0) return "−" + stockWords(-value, unit, perStrip, perBox, b)
    val parts = ArrayList<String>()
    var rest: Double = value

    // Takes as many whole packs of size [per] as fit into the remainder.
    fun take(per: Int?, word: String) {
        // Sizes of 1 are skipped because they would only repeat the base count.
        if (per != null && per > 1) {
            // The 1e-9 lets a remainder a hair below a full pack still count as one.
            val n = floor((rest + 1e-9) / per)
            if (n >= 1.0) {
                parts.add(numText(n, b) + " " + word)
                rest -= n * per
            }
        }
    }

    // Boxes go first so strips take only what boxes leave. The box size already includes the strip
    // count. With perStrip 10 and perBox 3, a box is 30, so 74 reads "2 box 1 strip 4 pcs".
    take(perOf("box", unit, perStrip, perBox), if (b) "বক্স" else "box")
    take(perOf("strip", unit, perStrip, perBox), if (b) "পাতা" else "strip")
    // Subtracting packs can leave float residue, and rounding keeps it from printing.
    rest = Math.round(rest * 100) / 100.0
    if (rest < 0.005) rest = 0.0
    // A zero quantity still prints as "0" plus the base word, so the result is never empty.
    if (rest > 0.0 || parts.isEmpty()) {
        // Trim drops the trailing space when the unit has no word, giving just "3".
        parts.add((numText(rest, b) + " " + stockBaseWord(unit, perStrip, b)).trim())
    }
    return parts.joinToString(" ")
}

fun stockWords(value: Double?, unit: String, perStrip: Int?, perBox: Int?): String =
    stockWords(value, unit, perStrip, perBox, isBangla())

/**
 * For example, 3.0 prints "3" and 2.50 prints "2.5". The text then goes through InvoiceText.digits
 * with b.
 */
internal fun numText(v: Double, b: Boolean): String {
    // Whole numbers print without decimals; others with at most 2 decimals.
    val s = if (v == floor(v)) v.toLong().toString()
    else String.format(Locale.US, "%.2f", v).trimEnd('0').trimEnd('.')
    return InvoiceText.digits(s, b)
}

/**
 * A blank base word falls back to the pieces word so a chip label is never empty.
 */
fun packWord(pack: String, unit: String, perStrip: Int?, b: Boolean = isBangla()): String =
    when (pack) {
        "strip" -> if (b) "পাতা" else "strip"
        "box" -> if (b) "বক্স" else "box"
        else -> stockBaseWord(unit, perStrip, b)
            .ifBlank { if (b) "টা" else "pcs" }
    }

/** Word for a single base unit; empty when the unit has none. */
fun stockBaseWord(unit: String, perStrip: Int?, b: Boolean): String =
    when (unit) {
        "piece" -> if (b) "পিস" else "pcs"
        "vial" -> if (b) "\u09ad\u09be\u09af\u09bc\u09be\u09b2" else "vial"
        "tube" -> if (b) "টিউব" else "tube"
        "" -> if (perStrip != null && perStrip >= 2) {
            // An unspecified unit reads as pieces only when a strip count of at least 2 exists.
            if (b) "পিস" else "pcs"
        } else {
            ""
        }
        "sachet" -> if (b) "স্যাশে" else "sachet"
        "bottle" -> if (b) "বোতল" else "bottle"
        else -> ""
    }

/** Offered pack levels with their size in base units: base first, then strip, then box. */
fun stockPacks(unit: String, perStrip: Int?, perBox: Int?): List<Pair<String, Int>> =
    listOf("", "strip", "box").mapNotNull { pack ->
        perOf(pack, unit, perStrip, perBox)?.takeIf { pack == "" || it > 1 }?.let { pack to it }
    }

/** Base units per [pack], or null when that pack is not available. */
fun perOf(pack: String, unit: String, perStrip: Int?, perBox: Int?): Int? {
    // Strip counts below 2 or on units other than piece or blank are ignored. A box then counts
    // perBox base units; otherwise it counts perBox × perStrip, e.g. 5 × 10 = 50.
    val perStrip = perStrip?.takeIf { it >= 2 && stripUnit(unit) }
    return when (pack) {
        "" -> 1
        "strip" -> perStrip
        "box" -> (perBox?.takeIf { it > 0 })?.let { it * (perStrip ?: 1) }
        else -> null
    }
}

/** Chips to pick the pack form; shown only when at least two forms are offered. */
@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun PackChips(
    pack: String,
    unit: String,
    perStrip: Int?,
    perBox: Int?,
    onPick: (String) -> Unit,
    tag: String = "pack",
    modifier: Modifier = Modifier,
) {
    val packs = stockPacks(unit, perStrip, perBox)
    if (packs.size < 2) return
    FlowRow(
        modifier = modifier.testTag(tag),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Each chip is tagged tag_ plus the form, with "base" for the base form.
        packs.forEach { (p, per) ->
            FilterChip(
                selected = pack == p,
                onClick = { onPick(p) },
                label = {
                    Text(
                        packWord(p, unit, perStrip) +
                            if (p.isNotEmpty()) " (" + numText(per.toDouble(), isBangla()) + ")" else ""
                    )
                },
                modifier = Modifier.heightIn(min = 48.dp).testTag(tag + "_" + p.ifBlank { "base" }),
            )
        }
    }
}
