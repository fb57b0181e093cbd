package com.garreto.blood.calls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Confirm button of the block dialog: blocks the peer (or the call) and reports progress through [busy] and [error]. */
internal fun callBlockConfirmButton(
    peerUid: String,
    callId: String?,
    scope: CoroutineScope,
    onDone: () -> Unit,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
): @Composable () -> Unit = {
    // Enabled only while idle and when there is a peer or a call to block.
    val enabled = !busy.value && (!peerUid.isBlank() || !callId.isNullOrBlank())
    val modifier = Modifier.testTag("call_block_confirm")
    val onClick = remember<() -> Unit>(scope, peerUid, callId, onDone) {
        {
            // Set before launching so the button turns disabled at once and repeated taps don't
            // start a second block.
            busy.value = true
            // Clear the earlier failure so an old message isn't shown while the retry runs.
            error.value = null
            scope.launch {
                // Cancellation propagates, but a timeout is reported like any other failure.
                val result = try {
                    CallsApi.block(peerUid, callId)
                    Result.success(Unit)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) {
                        throw e
                    }
                    Result.failure(e)
                }
                result.onSuccess {
                    // Cached contact state is cleared before onDone, so whatever runs after the
                    // dialog closes sees it reset.
                    ContactCan.invalidateAll()
                    onDone()
                }
                result.exceptionOrNull()?.let { error.value = it.userText() }
                // Reached after both success and failure; a rethrown cancellation skips it and
                // leaves busy true.
                busy.value = false
            }
        }
    }
    TextButton(onClick, modifier, enabled) {
        ButtonContent(
            busy.value,
            tr("Stop contact", "\u09af\u09cb\u0997\u09be\u09af\u09cb\u0997 \u09ac\u09a8\u09cd\u09a7 \u0995\u09b0\u09c1\u09a8"),
        )
    }
}
