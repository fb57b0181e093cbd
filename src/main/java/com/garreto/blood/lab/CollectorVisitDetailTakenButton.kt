/*
 * Builds the confirming text button for a taken sample: a click launches collectorVisitTaken in
 * the given scope with the shared busy, err and asking states. The button is disabled while busy
 * and shows the busy-aware sample-taken content.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CollectorVisitDetailTakenButton(
    private val scope: CoroutineScope,
    private val visit: CollectorVisit,
    private val onTaken: (CollectorVisit) -> Unit,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val asking: MutableState<Boolean>
) {
    @Composable
    public operator fun invoke() {
        val enabled = !busy.value
        val modifier = Modifier.testTag("collector_taken_yes")
        // The click lambda is rebuilt only when scope, visit or onTaken change; the state objects
        // are not keys.
        val onClick: () -> Unit = remember(scope, visit, onTaken) {
            {
                scope.launch { collectorVisitTaken(busy, err, visit, onTaken, asking) }
            }
        }
        TextButton(onClick, modifier, enabled) {
            with(CollectorVisitDetailButtonContent(busy)) { invoke() }
        }
    }
}
