package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton

import java.util.concurrent.CancellationException

/**
 * Reject the pending request with the typed reason; the patient is told and
 * can send it again.
 */
private class StaffOnlinePanelRejectButton(
    private val scope: CoroutineScope,
    private val appointmentId: String,
    private val onChanged: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val reason: MutableState<String>,
    private val asking: MutableState<Boolean?>,
) {
    @Composable
    operator fun invoke() {
        // Keyed only on the values captured directly. The MutableStates are read when clicked, so
        // the latest typed reason is sent without rebuilding the lambda.
        val onClick: () -> Unit = remember(scope, appointmentId, onChanged) {
            {
                scope.launch {
                    // Disables the button until the call ends, so a second reject can't start
                    // mid-request.
                    busy.value = true
                    errorMsg.value = null
                    val result = try {
                        OnlineApi.reject(appointmentId, reason.value)
                        Result.success(Unit)
                    } catch (t: Throwable) {
                        // Real cancellation propagates; timeouts count as a failure.
                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                        Result.failure(t)
                    }
                    // onChanged runs only after the reject succeeded.
                    result.onSuccess {
                        asking.value = null
                        onChanged()
                    }
                    result.onFailure {
                        errorMsg.value = OnlineText.error(it)
                        // The dialog closes on failure too. The error then shows through errorMsg.
                        asking.value = null
                    }
                    busy.value = false
                }
            }
        }
        TextButton(
            onClick = onClick,
            enabled = !busy.value,
        ) {
            ButtonContent(
                busy = busy.value,
                label = tr("Tell the patient", "রোগীকে জানান"),
            )
        }
    }
}
