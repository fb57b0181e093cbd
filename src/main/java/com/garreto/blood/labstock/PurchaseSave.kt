/*
 * Saves a purchase through LabStockNet with the current supplier, note, paid amount and lines,
 * clearing err and holding busy true for the duration. A result goes to onSaved, and a failure
 * becomes user text in err.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun purchaseSave(
    onSaved: (StockPurchase) -> Unit,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    paid: Double?,
    send: List<BuyLineIn>,
    sup: MutableState<String>,
    note: MutableState<String>,
) {
    busy.value = true
    err.value = null
    val result = try {
        // sup and note are read at call time, so edits made before this point are included.
        Result.success(LabStockNet.purchaseAdd(sup.value, note.value, paid, send))
    } catch (e: Throwable) {
        // Real cancellation propagates; timeouts are reported like other failures.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // onSaved runs before busy is reset, so it sees busy still true.
    result.onSuccess { onSaved(it) }
    result.onFailure { err.value = it.userText() }
    busy.value = false
}
