/*
 * Submits a payment claim for one appointment, using the TrxID, busy flag and error message held
 * in the MutableStates passed in. A click launches a coroutine on the given scope. It checks any
 * non-empty TrxID, calls OnlineApi.claim, then calls onDone on success or stores a readable error
 * on failure.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class PayClaimSubmitButton(
    private val scope: CoroutineScope,
    private val appointmentId: String,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val trx: MutableState<String>,
) {
    @Composable
    fun Content() {
        // The lambda is rebuilt only when scope, appointmentId or onDone change. It reads trx,
        // busy and errorMsg through .value when it runs, so it always sees the TrxID as currently
        // typed.
        val confirm: () -> Unit = remember(scope, appointmentId, onDone) {
            {
                scope.launch {
                    busy.value = true
                    errorMsg.value = null
                    // An empty TrxID skips the check and is sent as an empty string. On a rejected
                    // ID the early return must clear busy itself, or the button would stay
                    // disabled.
                    if (trx.value.isNotEmpty() && !OnlineText.trxOk(trx.value)) {
                        errorMsg.value = OnlineText.TRX_HINT
                        busy.value = false
                        return@launch
                    }
                    val result = try {
                        OnlineApi.claim(appointmentId, trx.value)
                        Result.success(Unit)
                    } catch (e: Throwable) {
                        // Real cancellation propagates; timeouts are reported as errors.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    // onDone runs before busy is reset. If the claim fails, the stored error
                    // replaces the null set at the start.
                    result.onSuccess { onDone() }
                    result.exceptionOrNull()?.let { errorMsg.value = OnlineText.error(it) }
                    busy.value = false
                }
            }
        }
        // The button is disabled while busy is true, which stops further submits until the running
        // claim has finished.
        TextButton(confirm, enabled = !busy.value) {
            ButtonContent(busy.value, tr("Let the doctor know", "ডাক্তারকে জানান"))
        }
    }
}
