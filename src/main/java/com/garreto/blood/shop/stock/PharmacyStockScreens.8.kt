/*
 * Keeps a stock item form's fields as remembered Compose text state and parses them into numbers
 * on each recomposition. On submit, it packs them into a StockDraft for the caller's suspend save
 * function. The save runs in a coroutine from the composition's scope. The busy and errorMsg flags
 * are set around it, and a saved item goes to onSaved.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.garreto.blood.core.userText
import com.garreto.blood.shop.barcode.ProductBarcode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * A locked form never submits, and a null itemId marks a new item.
 */
@Composable
private fun StockItemFormContent(
    locked: Boolean,
    itemId: String?,
    save: suspend (StockDraft) -> StockItem,
    onSaved: (StockItem) -> Unit
) {
    val scope = rememberCoroutineScope()
    // cur supplies the draft's id, and rev is sent only when editing an existing item.
    var cur by remember { mutableStateOf<StockItem?>(null) }
    var rev by remember { mutableStateOf<Int?>(null) }
    var name by remember { mutableStateOf("") }
    var generic by remember { mutableStateOf("") }
    var form by remember { mutableStateOf(STOCK_FORM_TABLET) }
    var unit by remember { mutableStateOf("") }
    var qty by remember { mutableStateOf("") }
    var perStrip by remember { mutableStateOf("10") }
    var perBox by remember { mutableStateOf("1") }
    var cost by remember { mutableStateOf("") }
    var price by remember { mutableStateOf("") }
    var dType by remember { mutableStateOf(STOCK_DISCOUNT_PCT) }
    var dVal by remember { mutableStateOf("") }
    var lowAt by remember { mutableStateOf("") }
    var expiry by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var batch by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    val isNew = itemId == null
    // Blank or malformed numbers parse to null, so "12a" becomes null and is sent as null rather
    // than rejected.
    val nQty = qty.trim().toDoubleOrNull()
    val nCost = cost.trim().toDoubleOrNull()
    val nPrice = price.trim().toDoubleOrNull()
    val disc = discountValue(dType, dVal)
    val nLow = lowAt.trim().toDoubleOrNull()
    val okStrip = perStrip.trim().toIntOrNull()
    val okBox = perBox.trim().toIntOrNull()
    // For a new item, the pack count is perBox clamped to at least 1, so "0" and "x" both give
    // "1". Existing items send an empty string.
    val packNow = if (isNew) (okBox ?: 1).coerceAtLeast(1).toString() else ""

    // Saves the form in the background; a stale item is reloaded before its error is shown.
    fun submit() {
        // A blank name or a locked form makes submit a no-op with no error shown.
        if (name.isBlank() || locked) return
        scope.launch {
            busy = true
            errorMsg = null
            val item = cur
            val draft = StockDraft(
                item?.id,
                name.trim(),
                generic,
                form,
                unit,
                nQty,
                nCost,
                nPrice,
                disc,
                nLow,
                expiry,
                ProductBarcode.normalize(code),
                okStrip,
                okBox,
                if (isNew) null else rev,
                if (isNew) packNow else "",
                if (isNew) batch.trim() else ""
            )
            val result = try {
                Result.success(save(draft))
            } catch (e: Throwable) {
                // Ordinary cancellation is rethrown so the coroutine stops, while a timeout is
                // kept as a failure so its message reaches the user.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess(onSaved)
            result.onFailure {
                // A StaleItemError first passes its item to load; the chained onFailure then sets
                // the error text for every failure, stale or not.
                if (it is StaleItemError) load(it.item)
            }.onFailure { errorMsg = userText(it) }
            // busy is cleared only after onSaved or the error handling has run.
            busy = false
        }
    }
}
