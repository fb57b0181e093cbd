package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/** Loads the purchases page starting at [off] and appends it to [items]. */
internal suspend fun loadStockPurchases(loadingMore: MutableState<Boolean>, off: Int, supplier: String?, items: MutableState<List<StockPurchase>?>, next: MutableState<Int?>, err: MutableState<String?>) {
    loadingMore.value = true
    val result = try {
        Result.success(LabStockNet.purchases(off, supplier))
    } catch (e: Throwable) {
        // Cancellation is passed on; a timeout is reported like any other load error.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess {
        // A null list counts as empty, so 20 loaded plus a page of 20 gives 40.
        items.value = (items.value ?: emptyList()) + it.items
        next.value = it.next
        // A successful page clears any earlier load error.
        err.value = null
    }.onFailure { err.value = it.userText() }
    loadingMore.value = false
}
