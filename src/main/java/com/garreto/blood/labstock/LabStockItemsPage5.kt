/*
 * Draws the top of the goods list. A single-line search field writes into query, and a new-goods
 * button appears only when can.goods is true. The error text is shown only once items has been
 * loaded, meaning it is non-null.
 */
package com.garreto.blood.labstock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton

internal class LabStockItemsPage5(
    private val query: MutableState<String>,
    private val can: LabStockCan,
    private val adding: MutableState<Boolean>,
    private val items: MutableState<List<StockGood>?>,
    private val err: MutableState<String?>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Each edit is cut with take(60), so pasting 80 characters stores only the first 60 in
        // query.
        OutlinedTextField(
            value = query.value,
            onValueChange = remember(query) { { it: String -> query.value = it.take(60) } },
            modifier = Modifier.fillMaxWidth(1f).testTag("stock_find"),
            label = { Text(LabStockText.findGoods()) },
            singleLine = true,
        )
        // The click only sets adding to true and opens nothing itself.
        if (can.goods) OutlinedButton(
            onClick = remember { { adding.value = true } },
            modifier = Modifier.fillMaxWidth(1f).testTag("stock_new_goods"),
            content = { Text(LabStockText.newGoods()) },
        )
        // While items is still null, err is not shown here even if it holds a message.
        if (items.value != null) ErrorText(err.value)
    }
}
