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

/**
 * Send button of the reject dialog: sends the picked reason and note, then calls [onDone].
 */
@Composable
internal fun PayRejectDialog3(
    scope: CoroutineScope,
    request: PayRequest,
    onDone: () -> Unit,
    busy: MutableState<Boolean>,
    readReason: () -> String?,
    readNote: () -> String,
    setErrorMsg: (String?) -> Unit,
) {
    // Disabled while a send is running or until the reason and note pass the rules.
    val ok = !busy.value && PayRules.rejectOk(readReason(), readNote())
    // A null reason makes the tap do nothing.
    TextButton(
        onClick = {
            readReason()?.let { structured ->
                scope.launch {
                    busy.value = true
                    // Clears the previous attempt's error before retrying.
                    setErrorMsg(null)
                    // The reason is read once at tap time, while the note is read again when the
                    // request starts. runCatching also catches cancellation, hence the rethrow
                    // below.
                    val err = runCatching { PayApi.reject(request.id, structured, readNote()) }
                        .exceptionOrNull()
                    // Cancellation propagates; timeouts are shown as errors.
                    if (err is CancellationException && err !is TimeoutCancellationException) throw err
                    // On failure the dialog stays open and shows the error, so the user can send
                    // again.
                    if (err == null) onDone() else setErrorMsg(PayText.error(err))
                    busy.value = false
                }
            }
        },
        enabled = ok,
        modifier = Modifier.testTag("pay_reject_send"),
    ) { ButtonContent(busy.value, tr("Tell the patient", "রোগীকে জানান")) }
}
