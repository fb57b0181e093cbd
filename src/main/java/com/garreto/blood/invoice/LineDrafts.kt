package com.garreto.blood.invoice

import com.garreto.blood.lab.PriceSnap
import com.garreto.blood.lab.SnapItem
import com.garreto.blood.rx.LabOrder

/**
 * Pre-fills an invoice's line items from a lab order's [PriceSnap]: one line per priced test, one
 * line per missing test carrying the test name.
 */
object LineDrafts {

    /**
     * One [LineDraft] per snapshot item (name, qty 1, price, test as code), then one per missing test
     * not already named by a priced line. Without a snapshot missing list, the missing tests are the
     * order's [LabOrder.tests] that no snapshot item covers. An empty result yields one blank draft so
     * the form always has a line to type into.
     */
    fun fromLabOrder(o: LabOrder): List<LineDraft> {
        // With no price snapshot there are no priced lines, and every test on the order becomes a
        // missing line.
        val snap = o.prices
        val priced = (snap?.items ?: emptyList()).map { it ->
            LineDraft(
                name = it.name.ifBlank { it.test },
                qty = "1",
                price = it.price.toString(),
                code = it.test,
            )
        }
        // no missing list recorded: every test that no snapshot item matches by test or name
        val missing = snap?.missing ?: (o.tests.filter { t ->
            (snap?.items ?: emptyList()).none { it.test == t || it.name == t }
        })
        // Priced names fall back to the test when the item name is blank, so this check also stops
        // such a test appearing twice.
        val missingLines = missing
            .filter { m -> priced.none { it.name == m } }
            .map { LineDraft(name = it) }
        val all = priced + missingLines
        // An order with no tests and no snapshot still gives one empty row.
        return all.ifEmpty { listOf(LineDraft()) }
    }

    /**
     * Validates the raw drafts into invoice lines:
     *  - a row with blank name and blank price is dropped;
     *  - otherwise qty (blank counts as "1") and price must parse via [InvoiceMath.parse];
     *  - the name must not be blank, qty must be > 0 and price ≥ 0.
     * Any invalid row makes the whole result null. Line amounts come from [InvoiceMath.lineAmount].
     */
    fun toLines(drafts: List<LineDraft>): List<InvLine>? {
        val lines = drafts.mapNotNull { d ->
            if (d.name.isBlank() && d.price.isBlank()) return@mapNotNull null
            // A bare return null leaves toLines itself, because mapNotNull is inline: one bad row
            // nulls the whole list, while return@mapNotNull only skips a row.
            val q = InvoiceMath.parse(d.qty.ifBlank { "1" }) ?: return null
            val r = InvoiceMath.parse(d.price) ?: return null
            // A price of 0 passes, but a qty of 0 does not.
            if (d.name.isBlank() || q <= 0.0 || r < 0.0) return null
            val amt = InvoiceMath.lineAmount(q, r, 0.0)
            InvLine(d.name.trim(), q, "", r, 0.0, amt, d.code)
        }
        // If every row is blank, the result is an empty list, not null.
        return lines
    }
}
