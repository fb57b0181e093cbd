/*
 * Renders a Cancel button that sets the shared asking flag to false and is disabled while the
 * shared busy flag is set, so it is inactive during a send.
 */
package com.garreto.blood.pay

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

internal class PayAskCancelButton(
    private val asking: MutableState<Boolean>,
    private val askBusy: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        TextButton(onClick = { asking.value = false }, enabled = !askBusy.value) { Text(tr("Cancel", "বাতিল")) }
    }
}
