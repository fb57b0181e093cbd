/*
 * Draws the second line of a wrapped sale row: a button that replaces the line with
 * SaleStockRule.sellExpired(line), and, when the available quantity covers at least one whole
 * pack, a button that sets the quantity to that many packs and clears the problem. Every change
 * leaves through onChange; nothing here writes the lines itself.
 */
package com.garreto.blood.shop.sale

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.stock.packWord
import kotlin.math.floor

/** A wrapped row's second line: sell the expired stock, or make the quantity fit what is
 *  available. */
@Composable
internal fun PosLineRowFlowContent(line: PosLine, tag: String, lines: List<PosLine>, onChange: (PosLine) -> Unit) {
    // This button is drawn for every line passed in, whatever its problem.
    OutlinedButton(
        onClick = remember(line, onChange) { { onChange(SaleStockRule.sellExpired(line)) } },
        modifier = Modifier.testTag("${tag}_sell_expired"),
    ) { Text(tr("Expired? Sell it to the manufacturer", "মেয়াদ শেষ? কোম্পানিকে ফেরত দিন")) }
    // Whole packs that the available quantity covers.
    val reduceTo = (line.problem?.available ?: line.item?.okQty)
        ?.let { floor((it.toDouble() + 1e-9) / line.per) }
        ?.takeIf { it > 0 }
    // Lines whose item is null all share the null id, so they count together.
    val itemLineCount = lines.count { l -> l.item?.id == line.item?.id }
    // Available falls back to item.okQty when there is no problem; for example, available 7 and
    // per 3 gives floor(7/3) = 2.0, while available 2 gives 0, which takeIf drops. The reduce
    // button also needs this line to be the only one for its item.
    if (reduceTo != null && itemLineCount <= 1) {
        TextButton(
            onClick = remember(line, reduceTo, onChange) {
                { onChange(line.copy(qty = CounterSale.field(reduceTo), problem = null)) }
            },
            modifier = Modifier.testTag("${tag}_reduce"),
        ) {
            // Each tr pair leaves one language empty, so the quantity and pack word sit after an
            // English prefix or before a Bengali suffix.
            Text(
                tr("Make it ", "") + PharmacyBooks.qty(reduceTo) +
                    (if (line.pack.isNotEmpty()) " ${packWord(line.pack, "", null, false)}" else "") +
                    tr("", " টা করুন")
            )
        }
    }
}
