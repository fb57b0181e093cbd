/*
 * Confirms that a payment was received by sending the request id and the ticked checks to
 * PayApi.confirm, then hands the returned Invoice to onDone. The button is enabled only while no
 * call is running and PayRules.confirmReady accepts the current ticked set. The busy flag and the
 * error message are shared with the dialog content.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.invoice.Invoice

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
internal fun PayConfirmYesButton(
    request: PayRequest,
    scope: CoroutineScope,
    onDone: (Invoice) -> Unit,
    busy: MutableState<Boolean>,
    ticked: MutableState<Set<String>>,
    errorMsg: MutableState<String?>,
) {
    // Requiring !busy keeps a second tap from starting another confirm while the first is still
    // running.
    TextButton(
        enabled = !busy.value && PayRules.confirmReady(request, ticked.value),
        modifier = Modifier.testTag("pay_confirm_yes"),
        onClick = {
            scope.launch {
                // Setting busy first disables the button and changes its content, and any earlier
                // error is cleared before the retry.
                busy.value = true
                errorMsg.value = null
                // TimeoutCancellationException is a CancellationException, so the first handler
                // rethrows only non-timeout cancellation. Timeouts and other failures fall through
                // to the error message.
                runCatching { PayApi.confirm(request.id, ticked.value) }
                    // Real cancellation propagates; timeouts are reported as errors.
                    .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
                    .onSuccess { onDone(it) }
                    .onFailure { errorMsg.value = PayText.error(it) }
                // This line runs after a success or after a reported failure. On success, onDone
                // has already been called by then.
                busy.value = false
            }
        },
    ) {
        ButtonContent(
            busy = busy.value,
            label = tr("Yes, received", "হ্যাঁ, পেয়েছি"),
        )
    }
}
