/*
 * Renders the editable fields of one purchase line: a goods picker with an optional remove button,
 * then inputs for quantity, unit cost and expiry. The function never changes draft itself. Each
 * edit builds a copy with one property replaced and hands it to onChange, so the caller owns the
 * line state and must pass the new draft back in.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.shop.stock.MonthYearField

/**
 * One line: pick the good, then qty / cost each / an optional expiry
 * (month and year). Changes go to [onChange].
 */
@Composable
private fun ColumnScope.LineFields1(
    draft: LineDraft,
    onChange: (LineDraft) -> Unit,
    good: StockGood?,
    onPick: () -> Unit,
    canRemove: Boolean,
    onRemove: () -> Unit,
    cs: ColorScheme,
) {
    Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            PickBox(
                label = LabStockText.goods(),
                value = good?.name,
                onClick = onPick,
                tag = "stock_buy_line_goods",
                modifier = Modifier.weight(1f),
            )
            // Without canRemove the row holds only the picker, which then fills the whole width
            // through weight(1f).
            if (canRemove) {
                IconButton(onClick = onRemove, modifier = Modifier.testTag("stock_buy_line_remove")) {
                    AppIcon(
                        R.drawable.ic_close, LabStockText.removeLine(),
                        Modifier.size(22.dp), cs.onSurfaceVariant,
                    )
                }
            }
        }
        NumField(draft.qty, { onChange(draft.copy(qty = it)) }, LabStockText.howMuch(), "stock_buy_line_qty")
        // Cost passes digits = 4, while qty keeps NumField's default.
        NumField(draft.cost, { onChange(draft.copy(cost = it)) }, LabStockText.costEachOptional(), "stock_buy_line_cost", digits = 4)
        // Expiry is edited by the shared MonthYearField from the shop stock package and may be
        // left empty.
        MonthYearField(draft.expiry, { onChange(draft.copy(expiry = it)) }, LabStockText.expiryOptional(), "stock_buy_line_expiry")
    }
}
