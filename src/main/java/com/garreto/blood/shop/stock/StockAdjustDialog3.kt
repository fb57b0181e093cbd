/*
 * Builds the stock adjustment form: a three-way kind selector, a note with the item's current
 * stock, pack chips, a quantity field with a computed hint, and, only for write-offs, reason chips
 * and a free-text note, then any error message. The caller owns every piece of input as a
 * MutableState, and this class only reads and writes those holders, so the values stay with the
 * caller across recompositions. The parsed quantity `n`, the units per pack `per`, and the
 * `writeoff` and `noStock` flags arrive already worked out, so the form formats them but never
 * derives them.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.Money
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.pharmacy.PharmacyBooks

/** What an adjustment does, with the kind the server books it under. */
enum class AdjustKind(val key: String) { Audit("count"), Restock("restock"), WriteDown("writeoff") }

internal class StockAdjustDialog3(
    private val item: StockItem,
    private val writeoff: Boolean,
    private val n: Double?,
    private val per: Int,
    private val noStock: Boolean,
    private val cs: ColorScheme,
    private val kindDelegate: MutableState<AdjustKind>,
    private val packDelegate: MutableState<String>,
    private val qtyDelegate: MutableState<String>,
    private val reasonDelegate: MutableState<String>,
    private val noteDelegate: MutableState<String>,
    private val errorMsgDelegate: MutableState<String?>
) {

    @OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        // `kind` and `pack` are read-only views here, so their clicks write through
        // `kindDelegate.value` and `packDelegate.value`, while `qty`, `reason` and `note` are
        // assigned directly through var delegates.
        val kind by kindDelegate
        val pack by packDelegate

        var qty by qtyDelegate
        var reason by reasonDelegate
        var note by noteDelegate

        Column(Modifier.testTag("adjust_form"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                // `itemShape(index, 3)` rounds only the outer ends of the row, so every button
                // here passes the count 3, and adding a kind means changing that count on all of
                // them.
                SegmentedButton(kind == AdjustKind.Audit, { kindDelegate.value = AdjustKind.Audit }, SegmentedButtonDefaults.itemShape(0, 3),
                    label = { Text(tr("Count", "গুনুন"), maxLines = 1, overflow = TextOverflow.Ellipsis) })
                SegmentedButton(kind == AdjustKind.Restock, { kindDelegate.value = AdjustKind.Restock }, SegmentedButtonDefaults.itemShape(1, 3),
                    label = { Text(tr("Restock", "পূরণ"), maxLines = 1) })
                SegmentedButton(kind == AdjustKind.WriteDown, { kindDelegate.value = AdjustKind.WriteDown }, SegmentedButtonDefaults.itemShape(2, 3),
                    label = { Text(tr("Dump", "ফেলে দিন"), maxLines = 1) })
            }
            // A null `qty` and a null `words` both show "not counted".
            SmallNote(
                tr("Now: ", "এখন: ") + (if (item.qty == null) tr("not counted", "গোনা নেই") else item.words ?: tr("not counted", "গোনা নেই"))
            )
            PackChips(pack, item.unit, item.perStrip, item.perBox, { packDelegate.value = it }, "adjust_pack")
            // The label says "How many" for write-offs and "Counted" otherwise, and the current
            // pack's word follows in parentheses.
            NumField(qty, { qty = it },
                (tr("Counted", "গুনে পেলেন")
                    .let { if (writeoff) tr("How many", "কয়টা") else it }) + " (" + packWord(pack, item.unit, item.perStrip) + ")",
                "adjust_qty",
                // Hint under the quantity: loss on a write-off, shortfall on a count, or the total in base units
                supporting = run {
                    // The branches are checked in order. For a write-off with n=2, per=10 and a
                    // known cost, the hint shows the loss `Money.times(20, cost)`. For a count
                    // where qty=50, n=4 and per=10, 50 > 40 gives "Short" 10 units plus that loss.
                    // Otherwise, when per > 1, n=4 gives "= 40" in stock words. A write-off with n
                    // ≤ 0, a count with no cost, or a count at or above stock falls through to the
                    // conversion or to no hint.
                    val l = n
                    when {
                        writeoff && item.cost != null && l != null && !l.isNaN() && l > 0 ->
                            tr("Loss ", "ক্ষতি ") + PharmacyBooks.taka(Money.times(l * per, item.cost!!))
                        !writeoff && item.cost != null && l != null && !l.isNaN() && item.qty != null &&
                                item.qty!! > l * per -> {
                            val shortBy = item.qty!! - l * per
                            tr("Short ", "কম ") + stockWords(shortBy, item.unit, item.perStrip, item.perBox) +
                                tr(" — loss ", " — ক্ষতি ") + PharmacyBooks.taka(Money.times(shortBy, item.cost!!))
                        }
                        l != null && !l.isNaN() && per > 1 ->
                            "= " + stockWords(l * per, item.unit, item.perStrip, item.perBox)
                        else -> null
                    }
                })
            // Only write-offs show the count-first warning, the reasons and the note.
            if (writeoff) {
                if (noStock) Text(ShopStock.countFirstText(), style = MaterialTheme.typography.bodySmall,
                    color = cs.error, modifier = Modifier.testTag("adjust_count_first"))
                Text(tr("Reason *", "কারণ *"), style = MaterialTheme.typography.labelLarge)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    modifier = Modifier.testTag("adjust_reasons")) {
                    // Only one reason is selected at a time, and tapping the selected chip again
                    // clears it back to "".
                    ShopStock.REASONS.forEach { why ->
                        FilterChip(selected = reason == why,
                            onClick = { reason = if (reason == why) "" else why },
                            label = { Text(ShopStock.reasonText(why)) })
                    }
                }
                // The note is cut to 120 characters on every edit, so a longer paste is truncated.
                OutlinedTextField(note, { note = it.take(120) }, Modifier.fillMaxWidth().testTag("adjust_note"),
                    singleLine = true, label = { Text(tr("Note", "নোট")) })
            }
            ErrorText(errorMsgDelegate.value)
        }
    }
}
