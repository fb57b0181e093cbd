/*
 * Runs the add-count save as a callable object, so the button can keep one handler across
 * recompositions. Each call launches a coroutine in the given scope that sets busy, clears the old
 * error, and creates the count with the current expiry and note. It then passes the returned pair
 * to onSaved or shows a user-facing error.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class AddCountDialogSaveLambda(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val good: StockGood,
    private val q: Double?,
    private val c: Double?,
    private val expiry: MutableState<String>,
    private val note: MutableState<String>,
    private val onSaved: (Boolean, StockGood) -> Unit,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            err.value = null
            runCatching {
                // The 0.0 fallback applies only to a null quantity, which the enabled button never
                // passes.
                LabStockNet.countNew(
                    itemId = good.id,
                    qty = q ?: 0.0,
                    expiry = expiry.value,
                    unitCost = c,
                    note = note.value,
                )
            }
                // Cancellation is propagated; timeouts are reported like any other error.
                .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
                .onSuccess { onSaved(it.first, it.second) }
                .onFailure { err.value = it.userText() }
            // This is skipped when a cancellation is rethrown, so busy then stays true.
            busy.value = false
        }
    }
}
