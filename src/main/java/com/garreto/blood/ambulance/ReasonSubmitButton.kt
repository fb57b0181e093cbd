/*
 * Renders a Report button that launches the caller's suspend submit in the given scope with the
 * trimmed reason, sharing busy, reason and error state with the caller. While the call runs, busy
 * disables the button and changes its content. Failures other than real cancellation are shown as
 * user text in errorMsg.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun ReasonSubmitButton(
    scope: CoroutineScope,
    onSubmit: suspend (String) -> Unit,
    busy: MutableState<Boolean>,
    reason: MutableState<String>,
    errorMsg: MutableState<String?>,
) {
    // Keyed only on scope and onSubmit, because the state holders are read at click time and so
    // always give current values.
    val onClick: () -> Unit = remember(scope, onSubmit) {
        {
            scope.launch {
                busy.value = true
                try {
                    onSubmit(reason.value.trim())
                } catch (e: Throwable) {
                    // Real cancellation propagates; timeouts are reported like other errors.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    errorMsg.value = e.userText()
                }
                busy.value = false
            }
        }
    }
    TextButton(onClick = onClick, enabled = !busy.value && reason.value.isNotBlank()) {
        ButtonContent(busy.value, tr("Report", "রিপোর্ট"))
    }
}
