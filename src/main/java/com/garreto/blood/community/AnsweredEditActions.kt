/*
 * Renders the Save button for the answered-item anonymity edit. On click it either closes straight
 * away, when the toggle still equals the current anonymous value, or launches a coroutine that
 * passes the toggle to onAnonymous. The caller owns the on, busy and errorMsg holders. This code
 * drives busy and errorMsg around the save.
 */
package com.garreto.blood.community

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

/**
 * The click lambda is rebuilt only when anonymous, onDismiss, scope or onAnonymous change. The
 * holders are not keys, so their values are read at click time.
 */
@Composable
internal fun AnsweredEditActions(
    anonymous: Boolean,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
    onAnonymous: suspend ( Boolean ) -> Unit,
    on: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,

) {val onSave: () -> Unit = remember(anonymous, onDismiss, scope, onAnonymous) { {
                // No change means nothing to save. For example, with anonymous true and the switch
                // still on, the dialog just dismisses.
                if (on.value == anonymous) {
                    onDismiss()
                } else {
                    scope.launch {
                        // busy disables this button while the save runs, and the old error is
                        // cleared first.
                        busy.value = true
                        errorMsg.value = null
                        val result = try {
                            onAnonymous(on.value)
                            Result.success(Unit)
                        } catch (err: Throwable) {
                            // Plain cancellation propagates; a timeout is shown as an error.
                            if (err is CancellationException && err !is TimeoutCancellationException) throw err
                            Result.failure(err)
                        }
                        // On success the dialog closes. On failure it stays open and shows the
                        // error's userText.
                        if (result.isSuccess) onDismiss()
                        result.exceptionOrNull()?.let { err ->
                            errorMsg.value = err.userText()
                        }
                        // Reached after either outcome, so the button is enabled again for a
                        // retry.
                        busy.value = false
                    }
                }
            }
        }

        TextButton(onClick = onSave, enabled = !busy.value) {
            ButtonContent(busy = busy.value,
                label = tr("Save", "সেভ করুন"))
        }

}
