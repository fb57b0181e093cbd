/*
 * Renders the save button for a supplier return, together with its click handler. The button is
 * enabled only when nothing is busy, a purchase is present and neither tooMuch nor bad is set. The
 * handler turns the typed quantities into return entries. It then launches ShopSuppliers.returnAdd
 * in scope with the credit, note and opKey, and hands the result to onDone or an error message to
 * err.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
internal fun SupplierReturnSaveContent(
    purchase: ShopPurchase?,
    tooMuch: Boolean,
    bad: Boolean,
    lines: List<IndexedValue<ShopPurchaseLine>>,
    scope: CoroutineScope,
    opKey: String,
    onDone: (PurchaseReturn) -> Unit,
    busy: MutableState<Boolean>,
    qty: MutableState<Map<Int, String>>,
    err: MutableState<String?>,
    credit: MutableState<Double?>,
    note: MutableState<String>,
) {
    val canSave = !busy.value && purchase != null && !tooMuch && !bad
    val saveTag = Modifier
        .heightIn(min = 48.dp)
        .testTag("supplier_return_save")
    // The qty, credit, note, err and busy states are read when the handler runs, so only the plain
    // captured values need to be remember keys.
    val onSave = remember(purchase, lines, scope, opKey, onDone) {
        {
            if (purchase != null) {
                // Only lines with a valid, positive quantity are returned.
                val returns = lines.mapNotNull { (index, line) ->
                    ShopStock.readNum(qty.value[index] ?: "")
                        ?.takeIf { !it.isNaN() && it > 0.0 }
                        ?.let { ShopSuppliers.ReturnIn(index, it, ShopSuppliers.returnUnit(line).first) }
                }
                if (returns.isEmpty()) {
                    err.value = SupplierText.nothingToReturn()
                } else if (!busy.value) {
                    busy.value = true
                    err.value = null
                    scope.launch {
                        runCatching {
                            ShopSuppliers.returnAdd(purchase.id, returns, credit.value, note.value, opKey)
                        }
                            .onSuccess { onDone(it) }
                            .onFailure {
                                if (it is CancellationException && it !is TimeoutCancellationException) throw it
                                err.value = it.userText()
                            }
                        busy.value = false
                    }
                }
            }
        }
    }
    TextButton(
        onSave,
        saveTag,
        enabled = canSave,
    ) { ButtonContent(busy.value, SupplierText.save()) }
}
