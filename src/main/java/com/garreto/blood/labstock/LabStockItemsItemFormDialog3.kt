/*
 * Renders the item form's save button. It is enabled while the name has text and the low mark is
 * either null or a number, so a null low still allows saving. A click launches saveItem in scope,
 * passing the start good, the low mark, the form states and onSaved.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LabStockItemsItemFormDialog3(
    private val low: Double?,
    private val scope: CoroutineScope,
    private val start: StockGood?,
    private val onSaved: (StockGood) -> Unit,
    private val busy: MutableState<Boolean>,
    private val name: MutableState<String>,
    private val err: MutableState<String?>,
    private val kind: MutableState<String>,
    private val unit: MutableState<String>,
    private val note: MutableState<String>,
) {
    @Composable
    fun Content() {
        /**
         * The save button of the dialog. Disabled while the name is blank or the
         * low mark is not a number.
         */
        SaveButton(
            text       = LabStockText.save(),
            busy       = busy.value,
            enabled    = name.value.isNotBlank() && low?.isNaN() != true,
            tag        = "stock_item_save",
            onClick    = remember(scope, start, low, onSaved) {
                {
                    // The handler is remembered per scope, start, low and onSaved, so a changed
                    // low yields a new handler. The form fields need not be keys because the same
                    // state objects are always passed.
                    scope.launch {
                        saveItem(start, low, name, kind, unit, note, busy, err, onSaved)
                    }
                }
            },
        )
    }
}
