/*
 * Renders the confirming Delete button of the tip delete dialog. A click closes the dialog, then
 * deletes the tip in a coroutine on the given scope. On success it calls onChanged before onBack,
 * so the caller can refresh before navigating away; on failure it shows the error in errorMsg and
 * stays on the screen.
 */
package com.garreto.blood.community

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
private fun TipDetailDeleteButton(
    scope: CoroutineScope,
    tip: MutableState<Tip>,
    onChanged: () -> Unit,
    onBack: () -> Unit,
    confirmDelete: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
) {
    TextButton(onClick = {
        confirmDelete.value = false
        scope.launch {
            try {
                Community.deleteTip(tip.value.id)
            } catch (e: Throwable) {
                // Real cancellation propagates; timeouts are shown as errors.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                errorMsg.value = e.userText()
                return@launch
            }
            onChanged()
            onBack()
        }
    }) { Text(tr("Delete", "ডিলিট")) }
}
