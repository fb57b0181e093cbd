/*
 * Renders the confirming remove button for one offline device row. A click launches a coroutine in
 * the given scope that passes the busy, err and removing states to removeOfflineDevice, together
 * with the onRemove callback and the row. The button is disabled while busy is true.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OfflineDevicesBodyRemoveButton(
    private val scope: CoroutineScope,
    private val onRemove: suspend (OffDevRow) -> Unit,
    private val row: OffDevRow,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val removing: MutableState<OffDevRow?>,
) {
    @Composable
    operator fun invoke() {
        // A new scope, callback or row rebuilds the handler. Busy, err and removing stay as first
        // captured.
        val click = remember(scope, onRemove, row) {
            {
                scope.launch {
                    removeOfflineDevice(busy, err, onRemove, row, removing)
                }
                // The launched Job is discarded, so the lambda has type () -> Unit as onClick
                // expects.
                Unit
            }
        }
        TextButton(
            onClick = click,
            enabled = !busy.value,
            modifier = Modifier.testTag("offline_device_remove_ok"),
            content = uniqueOfflineDevicesRemoveButtonContent(busy),
        )
    }
}
