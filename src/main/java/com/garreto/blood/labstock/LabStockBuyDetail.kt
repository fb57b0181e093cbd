/*
 * Draws the top of the purchases list from caller-owned state: a header naming the filtered
 * supplier with a show-all action, a new-purchase button for users allowed to buy, and the load
 * error. It does no loading itself and only writes the given MutableState holders and nav.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallAction

/** Top of the purchases detail: supplier filter, new purchase button and the load error. */
@Composable
internal fun ColumnScope.LabStockBuyDetail(
    supplier: String?,
    can: LabStockCan,
    nav: LabStockNav,
    onSelect: (String?) -> Unit,
    formFor: MutableState<StockPurchase?>,
    formOpen: MutableState<Boolean>,
    items: MutableState<List<StockGood>?>,
    err: MutableState<String?>,
) {
    // The header row exists only while a supplier filter is set; a null supplier shows the
    // unfiltered list with no header.
    if (supplier != null) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                LabStockText.purchasesFrom(supplier),
                modifier = Modifier.weight(1F, true).testTag("stock_buy_from"),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
            // Show all drops the filter in two places: nav.supplier is set to null first, then
            // onSelect receives null so the caller can react.
            SmallAction(LabStockText.showAll(), R.drawable.ic_close, {
                nav.supplier = null
                onSelect(null)
            }, Modifier.testTag("stock_buy_all"))
        }
    }

    if (can.purchase) {
        OutlinedButton({
            // formFor is cleared before formOpen is raised, so the dialog opens with no purchase
            // from an earlier edit attached.
            formFor.value = null
            formOpen.value = true
        }, Modifier.fillMaxWidth().testTag("stock_new_purchase")) {
            Text(LabStockText.newPurchase())
        }
    }

    // The error is rendered only once items holds a list; while items is still null, nothing is
    // shown here.
    if (items.value != null) {
        ErrorText(err.value)
    }
}
