/*
 * Renders a Remove button that deletes an existing blood bank in a coroutine launched on the given
 * scope. While the delete runs, busy is true, which disables the button and switches ButtonContent
 * to its busy look. On success it closes the prompt and calls onDeleted. On failure it closes the
 * prompt and puts a user-facing message into errorMsg.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class BloodBankRemoveButton(
    private val scope: CoroutineScope,
    private val existing: BloodBank,
    private val onDeleted: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val askRemove: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        // The remember keys rebuild the click lambda only when scope, existing or onDeleted
        // change.
        TextButton(
            onClick = remember(scope, existing, onDeleted) {
                {
                    scope.launch {
                        busy.value = true
                        // A plain cancellation is rethrown so the coroutine ends as cancelled. A
                        // TimeoutCancellationException is also a CancellationException, but it
                        // falls through to the error path like any other failure.
                        runCatching { BloodBanks.delete(existing.id) }
                            .onFailure { e ->
                                if (e is CancellationException &&
                                    e !is TimeoutCancellationException
                                ) throw e
                            }
                            .onSuccess {
                                askRemove.value = false
                                onDeleted()
                            }
                            .onFailure { e ->
                                askRemove.value = false
                                errorMsg.value = e.userText()
                            }
                        busy.value = false
                    }
                }
            },
            enabled = !busy.value,
        ) {
            ButtonContent(busy = busy.value,
                label = tr("Remove", "মুছে ফেলুন"))
        }
    }
}
