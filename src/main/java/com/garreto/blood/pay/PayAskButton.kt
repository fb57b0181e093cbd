/*
 * Shows a Send button that launches a coroutine in the caller's scope to create a payment request
 * for the given reference type, id and purpose. On success it stores the returned request, leaves
 * asking mode and calls PayNav.bump. On failure it stores an error text. The shared busy flag
 * disables the button and switches its content while the call runs.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
internal fun PayAskButton(
    scope: CoroutineScope,
    refType: String,
    refId: String,
    purpose: String,
    askBusy: MutableState<Boolean>,
    askError: MutableState<String?>,
    askDone: MutableState<PayRequest?>,
    asking: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            scope.launch {
                askBusy.value = true
                askError.value = null
                try {
                    val t = PayApi.create(refType, refId, purpose)
                    askDone.value = t
                    // Cleared only after the request is stored, so askDone already holds it when
                    // asking ends.
                    asking.value = false
                    PayNav.bump()
                } catch (e: Throwable) {
                    // Timeouts are reported as errors; other cancellations propagate
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    askError.value = PayText.error(e)
                }
                askBusy.value = false
            }
        },
        enabled = !askBusy.value,
        modifier = Modifier.testTag("pay_ask_send"),
    ) { ButtonContent(askBusy.value, tr("Send", "পাঠান")) }
}
