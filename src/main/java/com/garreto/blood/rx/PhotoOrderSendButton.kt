/*
 * Renders the photo order form's send button, which the caller's shared state holders enable and
 * disable. A click launches a coroutine that marks the form busy, sends the photo and trimmed
 * fields through RxNet.photoSend, then passes the returned string to onSent or stores a readable
 * error.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import com.garreto.blood.core.tr

/** The photo order dialog's send button. */
@Composable
fun PhotoOrderSendButton(
    scope: CoroutineScope,
    pharmacyId: String,
    onSent: (String) -> Unit,
    busy: MutableState<Boolean>,
    processing: MutableState<Boolean>,
    photo: MutableState<String?>,
    address: MutableState<String>,
    phone: MutableState<String>,
    consent: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    note: MutableState<String>,
) {
    // Enabled only while idle and when [PhotoOrderRules.canSend] accepts the form.
    val enabled = !busy.value && !processing.value &&
        PhotoOrderRules.canSend(photo.value, address.value, phone.value, consent.value)
    // If photo is null at click time, the click does nothing.
    TextButton(
        onClick = {
            val ph = photo.value ?: return@TextButton
            scope.launch {
                // Setting busy first turns enabled false and switches ButtonContent to its busy
                // state until the send finishes.
                busy.value = true; errorMsg.value = null
                // Wrapping the call in a Result gathers success and failure into one place, so
                // busy is reset below on both paths.
                val result = try {
                    Result.success(
                        RxNet.photoSend(
                            pharmacyId, ph, address.value.trim(),
                            phone.value.trim(), note.value.trim(),
                        )
                    )
                } catch (e: Throwable) {
                    // Cancellation propagates; a timeout is reported like any other failure.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                result
                    .onSuccess { onSent(it) }
                    .onFailure { errorMsg.value = it.userText() }
                // Reached after success or any non-cancellation failure; a rethrown cancellation
                // skips this, leaving busy as it was.
                busy.value = false
            }
        },
        modifier = Modifier.testTag("photo_send"),
        enabled = enabled,
    ) { ButtonContent(busy.value, tr("Send", "পাঠান")) }
}
