/*
 * Draws the second line of a wrapped sale row: in stock mode, a button that moves the line to
 * "nostock" through SaleStockRule.switch, and, when the state is SHORT and SaleStockRule.fits
 * gives a positive quantity, a button that sets the quantity to that fit and clears the problem.
 * All changes leave through onChange.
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

/** A wrapped row's second line: switch the line to no-stock, or make the quantity fit. */
@Composable
internal fun PosLineRowStockContent(
    line: PosLine,
    tag: String,
    st: SaleStockRule.State?,
    lines: List<PosLine>,
    stockMode: Boolean,
    onChange: (PosLine) -> Unit,
) {
    // Outside stock mode no switch button is drawn.
    if (stockMode) {
        OutlinedButton(
            onClick = remember(line, onChange) {
                { onChange(SaleStockRule.switch(line, "nostock")) }
            },
            modifier = Modifier.testTag("${tag}_to_nostock"),
        ) { Text(tr("Not in the stock list — don't add to stock", "তালিকায় নেই — স্টকে যোগ করবে না")) }
    }
    // A null or zero fit means nothing fits, so the reduce button is skipped.
    val fit = SaleStockRule.fits(line)
    if (st == SaleStockRule.State.SHORT && fit != null && fit > 0) {
        // Only "stock" lines for the same item count here, so a "nostock" line for that item does
        // not hide the reduce button.
        val lineCount = lines.count { l ->
            l.item?.id == line.item?.id && l.mode == "stock"
        }
        if (lineCount <= 1) {
            TextButton(
                onClick = remember(line, fit, onChange) {
                    { onChange(line.copy(qty = CounterSale.field(fit), problem = null)) }
                },
                modifier = Modifier.testTag("${tag}_reduce"),
            ) {
                // Built the same way as the reduce label in PosLineRowFlowContent.
                Text(
                    tr("Make it ", "") + PharmacyBooks.qty(fit) +
                        (if (line.pack.isNotEmpty()) " ${packWord(line.pack, "", null, false)}" else "") +
                        tr("", " টা করুন")
                )
            }
        }
    }
}
