/*
 * Saves a recount of one lot as a suspend step. It sets busy and clears the previous error, then
 * sends the found quantity and note for the lot. The returned flag and item go to onSaved; any
 * failure other than cancellation becomes the shown error text.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun countLotSave(
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    lot: StockLot,
    q: Double?,
    note: MutableState<String>,
    onSaved: (Boolean, StockGood) -> Unit,
) {
    busy.value = true
    err.value = null
    runCatching {
        LabStockNet.countLot(
            lotId = lot.id,
            qty = q ?: 0.0,
            note = note.value,
        )
    }
        // Cancellation is propagated; timeouts are reported like any other error.
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .onSuccess { onSaved(it.first, it.second) }
        .onFailure { err.value = it.userText() }
    // This is not reached when a cancellation is rethrown, so busy keeps its true value.
    busy.value = false
}
