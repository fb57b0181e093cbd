/*
 * Sends the form values to LabStockNet.itemSave, passing start's id when editing and null when
 * start is null. It sets busy and clears err before the call, then hands the returned good to
 * onSaved or writes the failure's userText into err.
 */
package com.garreto.blood.labstock

import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Mentés — `start` megadásakor annak az azonosítójával. */
internal suspend fun saveItem(
    start: StockGood?, low: Double?,
    name: androidx.compose.runtime.MutableState<String>,
    kind: androidx.compose.runtime.MutableState<String>,
    unit: androidx.compose.runtime.MutableState<String>,
    note: androidx.compose.runtime.MutableState<String>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
    err: androidx.compose.runtime.MutableState<String?>,
    onSaved: (StockGood) -> Unit,
) {
    busy.value = true
    err.value = null
    // A lemondást továbbengedjük, csak az időtúllépés számít hibának.
    val result: Result<StockGood> = try {
        Result.success(
            LabStockNet.itemSave(
                id = start?.id, name = name.value, kind = kind.value,
                unit = unit.value, lowAt = low, note = note.value,
            )
        )
    } catch (e: Throwable) {
        // TimeoutCancellationException extends CancellationException, so a timeout is reported as
        // an error while every other cancellation is rethrown.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess { onSaved(it) }
        .onFailure { err.value = it.userText() }
    // Reached after both the success and the failure branch, so busy is cleared either way.
    busy.value = false
}
