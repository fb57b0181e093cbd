/*
 * Confirm button that requests a new code in the given scope. On success it closes the prompt and
 * hands the code to onChanged. On failure it stores a user-facing message and leaves the prompt
 * open.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Confirms the request for a new code; a timeout is shown as an error, other cancellations propagate. */
@Composable
private fun Content(
    scope: CoroutineScope,
    rxId: String,
    onChanged: (String) -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    asking: MutableState<Boolean>,
) {
    TextButton(
        onClick = {
            scope.launch {
                busy.value = true
                error.value = null
                val code = try {
                    RxNet.newCode(rxId)
                } catch (ce: CancellationException) {
                    // A timeout is a CancellationException subtype, so it is caught here and shown
                    // like a failure; any other cancellation is rethrown.
                    if (ce !is TimeoutCancellationException) throw ce
                    error.value = ce.userText()
                    null
                } catch (t: Throwable) {
                    error.value = t.userText()
                    null
                }
                // A null code means the request failed, so the prompt stays open with the error.
                if (code != null) {
                    asking.value = false
                    onChanged(code)
                }
                // Reset after both success and caught failure, re-enabling both buttons.
                busy.value = false
            }
        },
        enabled = !busy.value,
        modifier = Modifier.testTag("rx_new_code_confirm"),
    ) {
        ButtonContent(busy.value, DispenseText.newCode())
    }
}
