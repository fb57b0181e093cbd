/*
 * Renders the dialog's confirm button, which launches a coroutine that calls onSend with a
 * HomeRequest when home collection is on and null otherwise. It reads and writes dialog state held
 * by the caller: busy disables the button while a send runs, and errorMsg receives any failure
 * text.
 */
package com.garreto.blood.lab

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Confirm button of [LabSendDialog]: builds the optional home request and hands it to [onSend]. */
class LabSendDialogContent(
    private val scope: CoroutineScope,
    private val onSend: suspend (HomeRequest?) -> Unit,
    private val pickedSlot: String?,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val home: MutableState<Boolean>,
    private val address: MutableState<String>,
    private val phone: MutableState<String>,
    private val day: MutableIntState,
    private val note: MutableState<String>,
    private val change: LabHome?,
) {
    @Composable
    operator fun invoke (
    ) {
        // With home collection on, the button stays disabled until address and phone are non-blank
        // and a slot is picked; with it off, only busy can disable it.
        TextButton(
            enabled = !busy.value &&
                (!home.value || !address.value.isBlank() && !phone.value.isBlank() && pickedSlot != null),
            onClick = { scope.launch {
                // Any previous error is cleared before each attempt.
                busy.value = true; errorMsg.value = null
                // Timeouts are shown as errors, but any other CancellationException is rethrown so
                // the coroutine can cancel.
                try {
                    val req = if (home.value) HomeRequest(
                        address.value.trim(), phone.value.trim(), day.intValue, pickedSlot ?: "early", note.value.trim()
                    ) else null
                    onSend(req)
                } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e; errorMsg.value = e.userText() }
                busy.value = false
            } }
        ) {
            // A non-null change labels the action Change instead of Send.
            val label = if (change != null) tr("Change", "বদলান") else tr("Send", "পাঠান")
            ButtonContent(busy.value, label, R.drawable.ic_send)
        }
    }
}
