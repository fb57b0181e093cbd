/*
 * Shows a SaveButton whose click launches a coroutine in the given scope that calls
 * LabStockNet.use for the good. Around the call, busy is raised and err cleared, then the result
 * goes to onSaved on success or becomes err text on failure. The click lambda is remembered on
 * good, scope, q and onSaved, while note is read only when the click runs, so the latest typed
 * note is sent.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

// Save button of the use dialog: books the used quantity and reports the updated good or the error.
@Composable
internal fun UseDialogSaveButton(
        good: StockGood?,
        q: Double?,
        scope: CoroutineScope,
        onSaved: (StockGood) -> Unit,
        busy: MutableState<Boolean>,
        err: MutableState<String?>,
        note: MutableState<String>,
) {
    // Enabled only for a real positive quantity, e.g. q = 2.5 with a good enables it, while null,
    // NaN, 0.0 or -1.0 disable it.
    SaveButton(
            LabStockText.save(),
            busy.value,
            good != null && q != null && !q.isNaN() && q > 0.0,
            "stock_use_save",
            remember(good, scope, q, onSaved) {
                {
                    // Rechecked inside the lambda so good can be smart-cast to non-null for
                    // good.id and good.unit.
                    if (good != null) {
                        scope.launch {
                            busy.value = true
                            err.value = null
                            val result =
                                    try {
                                        // The 0.0 fallback only satisfies the non-null parameter;
                                        // the enabled check already requires q to be non-null and
                                        // positive.
                                        Result.success(
                                                LabStockNet.use(good.id, q ?: 0.0, "use", null, note.value)
                                        )
                                    } catch (e: Throwable) {
                                        // Real cancellation must propagate; timeouts are shown as errors.
                                        if (e is CancellationException && e !is TimeoutCancellationException) {
                                            throw e
                                        }
                                        Result.failure(e)
                                    }
                            result.onSuccess(onSaved)
                            // The error text is built with the good's unit.
                            result.exceptionOrNull()?.let { err.value = it.shortText(good.unit) }
                            // Reset after either outcome so the button can be used again.
                            busy.value = false
                        }
                    }
                }
            },
    )
}
