package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.pharmacy.PharmacyBooks
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Runs one toggle call for a stock row and marks the row busy while it runs. On success, the
 * returned row replaces the old one in the shared list and the pharmacy refresh counter goes up.
 * On failure, a user-facing message goes into errorMsg.
 */
internal suspend fun toggleStockItem(
    item: StockItem,
    busyId: MutableState<String?>,
    toggle: suspend (StockItem, Boolean) -> StockItem,
    on: Boolean,
    items: MutableState<List<StockItem>?>,
    errorMsg: MutableState<String?>,
) {
    // busyId holds this row's id from here until the call settles.
    busyId.value = item.id
    val result = try {
        Result.success(toggle(item, on))
    } catch (e: Throwable) {
        // Cancellation propagates; a timeout is reported like any other failure.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess {
            // The row returned by toggle is the one stored, not the original item.
            replaceStockItem(items, it)
            PharmacyBooks.refresh.intValue += 1
        }
        .onFailure { errorMsg.value = userText(it) }
    // This runs after success or a reported failure, but a rethrown cancellation skips it.
    busyId.value = null
}
