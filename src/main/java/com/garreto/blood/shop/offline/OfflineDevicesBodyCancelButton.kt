/*
 * Renders a text button that clears the shared removing row when clicked. It is disabled while
 * busy is true.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.material3.Text
import com.garreto.blood.core.tr

import com.garreto.blood.core.ui.TextButton

internal class OfflineDevicesBodyCancelButton(
    private val removing: MutableState<OffDevRow?>,
    private val busy: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The lambda is remembered without keys, so it keeps the removing state captured on first
        // composition.
        val click = remember {
            { removing.value = null }
        }
        TextButton(
            onClick = click,
            enabled = !busy.value,
            content = { OfflineDevicesCancelLabel() },
        )
    }
}

@Composable
private fun OfflineDevicesCancelLabel() {
    Text(tr("Cancel", "বাতিল"))
}
