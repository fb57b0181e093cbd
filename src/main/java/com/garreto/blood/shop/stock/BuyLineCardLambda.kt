/*
 * Renders one editable purchase line as a card and turns each edit into a new BuyLine handed to
 * the caller. The card keeps no state of its own. invoke reads every field from line, and each
 * input's callback goes through a companion helper that copies line with one field changed and
 * passes the copy to onChange. The caller has to store that copy and build the card again with it,
 * or the fields keep showing the old values.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

/**
 * Holds the line being shown, the callback that receives each edited copy, the remove callback,
 * and the colour scheme used for the new-product hint and the remove label; nothing here is
 * mutated.
 */
internal class BuyLineCardLambda(
    val line: BuyLine,
    val onChange: (BuyLine) -> Unit,
    val onRemove: () -> Unit,
    val cs: ColorScheme
) {

    /**
     * Quantity is parsed with ShopStock.readNum only to build the helper text, and the typed
     * string is passed back unchanged. For example, qty "3" with line.per 10 gives "= " plus
     * stockWords(30.0, ...). If qty is "abc" or per is 1, the helper shows just the pack word,
     * which the cost hint also uses as "per <unit>".
     */
    @Composable
    operator fun invoke() {
        // The name column takes weight 1, so a long name wraps to two lines and then ellipsizes
        // instead of pushing the remove button out of the row.
        Column(
            Modifier.padding(start = 12.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            content = {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        Column(
                            Modifier.weight((1.0f)),
                            content = {
                                Text(
                                    text = line.name,
                                    style = MaterialTheme.typography.bodyLarge,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2,
                                    fontWeight = FontWeight.SemiBold
                                )
                                if ((line.itemId == null)) {
                                    // A null itemId marks a line not linked to an existing stock
                                    // item, so it gets this hint in the primary colour.
                                    Text(
                                        tr("New product", "নতুন পণ্য"),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = cs.primary
                                    )
                                }
                            }
                        )
                        TextButton(
                            onRemove,
                            Modifier
                                .heightIn(min = 48.dp)
                                .testTag("buy_line_remove")
                        ) {
                            // Tapping only calls onRemove, so the card's owner decides what
                            // removal does.
                            Text(tr("Remove", "সরান"), color = cs.error)
                        }
                    }
                )
                PackChips(
                    line.pack,
                    line.unit,
                    line.perStrip,
                    line.perBox,
                    ({ newPack: String ->
                        packChanged(
                            onChange,
                            line,
                            newPack
                        )
                    }),
                    "buy_pack"
                )
                val unitName: String = packWord(line.pack, line.unit, line.perStrip)
                val qn: Double? = ShopStock.readNum(line.qty)
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                    content = {
                        NumField(
                            line.qty,
                            ({ newVal: String ->
                                qtyChanged(
                                    onChange,
                                    line,
                                    newVal
                                )
                            }),
                            tr("Quantity", "পরিমাণ"),
                            "buy_qty",
                            Modifier.weight((1.0f), true),
                            // With several units per pack, show the total in base units
                            if (qn != null && !qn.isNaN() && line.per > 1) "= " + stockWords(
                                (qn * line.per),
                                line.unit,
                                line.perStrip,
                                line.perBox
                            ) else unitName
                        )
                        NumField(
                            line.cost,
                            ({ newVal: String ->
                                costChanged(
                                    onChange,
                                    line,
                                    newVal
                                )
                            }),
                            tr("Cost price", "কেনা দাম"),
                            "buy_cost",
                            Modifier.weight((1.0f), true),
                            tr("per $unitName", "প্রতি $unitName"),
                            4
                        )
                    }
                )
                MonthYearField(
                    line.expiry,
                    ({ newVal: String? ->
                        expiryChanged(
                            onChange,
                            line,
                            newVal
                        )
                    }),
                    tr("Expiry (month/year)", "মেয়াদ (মাস/বছর)"),
                    "buy_expiry"
                )
                OutlinedTextField(
                    line.batch,
                    ({ newVal: String ->
                        batchChanged(
                            onChange,
                            line,
                            newVal
                        )
                    }),
                    Modifier.fillMaxWidth().testTag("buy_batch"),
                    label = { Text(tr("Batch", "ব্যাচ")) },
                    singleLine = true
                )
            },
            horizontalAlignment = Alignment.Start
        )
    }

    /**
     * Each helper builds the next BuyLine from the current one and reports it through onChange
     * straight away. None of them is composable, so they can run outside composition.
     */
    companion object {
        /**
         * A pack change goes through BuyMath.withPack rather than a plain copy, so whatever that
         * function derives from the pack arrives in the same update.
         */
        fun packChanged(onChange: (BuyLine) -> Unit, line: BuyLine, pack: String) =
            onChange(BuyMath.withPack(line, pack))

        /**
         * Input longer than 40 characters is cut to its first 40, so pasting 50 characters stores
         * only 40.
         */
        fun batchChanged(onChange: (BuyLine) -> Unit, line: BuyLine, value: String) =
            onChange(line.copy(batch = (value.take(40))))

        /**
         * Kept as typed without parsing, so partial input such as "1." or an empty string stays
         * editable.
         */
        fun costChanged(onChange: (BuyLine) -> Unit, line: BuyLine, value: String) =
            onChange(line.copy(cost = value))

        /**
         * Kept as raw text for the same reason; the number is read only where it is needed, as for
         * the helper text above.
         */
        fun qtyChanged(onChange: (BuyLine) -> Unit, line: BuyLine, value: String) =
            onChange(line.copy(qty = value))

        /**
         * A null value is stored as given, which clears the expiry on the line.
         */
        fun expiryChanged(onChange: (BuyLine) -> Unit, line: BuyLine, value: String?) =
            onChange(line.copy(expiry = value))
    }
}
