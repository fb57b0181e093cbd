/*
 * Renders the button that confirms an online payment by sending the appointment id and the ticked
 * keys to OnlineApi.confirm from the given coroutine scope. It shares busy, ticked, errorMsg and
 * asking state with the surrounding panel. On success it clears asking and the ticks, calls
 * PayNav.bump and then onChanged; on failure it shows a message from OnlineText.error.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.pay.PayNav
import com.garreto.blood.pay.PayRules

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** The "Yes, received" button that confirms the online payment. */
internal class StaffOnlinePanelConfirm(
    private val scope: CoroutineScope,
    private val appointmentId: String,
    private val onChanged: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val ticked: MutableState<Set<String>>,
    private val errorMsg: MutableState<String?>,
    private val asking: MutableState<Boolean?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                scope.launch {
                    // Set before the call, so the button is disabled and shows its busy content
                    // while the request runs, preventing a second submit.
                    busy.value = true
                    // Clears the message left by an earlier failed attempt.
                    errorMsg.value = null
                    // TimeoutCancellationException is a subclass of CancellationException, so the
                    // rethrow check must exclude it explicitly for timeouts to reach the error
                    // message.
                    runCatching { OnlineApi.confirm(appointmentId, ticked.value) }
                        // Real cancellation propagates; timeouts are reported as errors.
                        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
                        .onSuccess {
                            // Close this panel, reset the ticks and refresh the list.
                            asking.value = null
                            // Resets the checklist so the next payment starts with nothing ticked.
                            ticked.value = emptySet()
                            PayNav.bump()
                            onChanged()
                        }
                        .onFailure { errorMsg.value = OnlineText.error(it) }
                    // Reached after success or a reported failure, which re-enables the button.
                    busy.value = false
                }
            },
            modifier = Modifier.testTag("appt_confirm_yes"),
            // Enabled only once every CONFIRM_CHECKS key is ticked.
            enabled = !busy.value && PayRules.CONFIRM_CHECKS.all { it in ticked.value },
            content = { ButtonContent(busy.value, tr("Yes, received", "হ্যাঁ, পেয়েছি")) },
        )
    }
}
