/*
 * Shows a button for loading older purchase receipts, but only while a next page number is held. A
 * click launches loadStockPurchases on the given scope and passes it the shared list, page,
 * loading and error states.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.R
import com.garreto.blood.core.ui.SmallAction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** "Show older receipts" — appends the next page of past purchases. */
@Composable
private fun ColumnScope.LabStockBuyPage7(
    scope: CoroutineScope,
    supplier: String,
    items: MutableState<List<StockPurchase>?>,
    next: androidx.compose.runtime.MutableState<Int?>,
    loadingMore: androidx.compose.runtime.MutableState<Boolean>,
    err: androidx.compose.runtime.MutableState<String?>,
) {
    // When next is null this composable emits nothing, so the button disappears. Otherwise n
    // captures the page value that the click will request.
    val n = next.value ?: return
    SmallAction(
        text = LabStockText.older(), icon = R.drawable.ic_history,
        busy = loadingMore.value, modifier = Modifier.testTag("stock_buy_older"),
        onClick = { scope.launch { loadStockPurchases(loadingMore, n, supplier, items, next, err) } },
    )
}
