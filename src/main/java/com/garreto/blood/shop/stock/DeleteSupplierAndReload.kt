/*
 * Deletes a supplier in a coroutine and reports the outcome through Compose state. busy stays true
 * for the whole call. On success the pending-delete selection is cleared and the reload counter is
 * bumped. On failure a user-facing message is stored and the selection is cleared as well.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

internal suspend fun deleteSupplierAndReload(
    busy: MutableState<Boolean>,
    supplier: Supplier,
    deleting: MutableState<Supplier?>,
    reload: MutableIntState,
    errorMsg: MutableState<String?>,
) {
    busy.value = true
    // Cancellation propagates; timeouts are reported like any other error.
    val r = try {
        ShopSuppliers.delete(supplier.id)
        Result.success(Unit)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    if (r.isSuccess) {
        deleting.value = null
        // Adding one, for example 4 to 5, gives readers of the counter a new value after each
        // successful delete.
        reload.intValue = reload.intValue + 1
    }
    r.exceptionOrNull()?.let {
        errorMsg.value = it.userText()
        deleting.value = null
    }
    busy.value = false
}
