/*
 * Shows the Void button, which runs onSave in the given scope with the current reason and note.
 * While the save runs, busy is true, and a failure's text goes into errorMsg. The button is
 * enabled only when ok is true and no save is running.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun OfflineVoidDialogSaveButton(
    scope: CoroutineScope,
    onSave: suspend (reasonCode: String, note: String?) -> Unit,
    ok: Boolean,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    reason: MutableState<String>,
    note: MutableState<String>,
) {
    // Keyed on scope and onSave only, but the lambda reads reason, note, busy and errorMsg through
    // .value when clicked, so it always sends the latest input.
    val onClick: () -> Unit = remember(scope, onSave) {
        {
            scope.launch {
                busy.value = true
                // Clears the previous error before each attempt.
                errorMsg.value = null
                try {
                    onSave(reason.value, note.value)
                } catch (e: Throwable) {
                    // Cancellation is propagated, any other failure is shown to the user.
                    if (e is CancellationException) throw e
                    errorMsg.value = userText(e)
                }
                // Reached after a successful save or a handled failure.
                busy.value = false
            }
        }
    }
    // Disabling while busy keeps a second click from starting another save.
    TextButton(onClick = onClick, enabled = ok && !busy.value) {
        ButtonContent(busy = busy.value, label = tr("Void", "বাতিল করুন"))
    }
}
