/*
 * Draws a cancel text button that clears asking to close the confirmation; the button is disabled
 * while busy is true.
 */
package com.garreto.blood.lab

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.TextButton

internal class CollectorVisitDetailDeclineButton(private val asking: MutableState<Boolean>, private val busy: MutableState<Boolean>) {
    @Composable
    public operator fun invoke() {
        val onClick: () -> Unit = remember { { asking.value = false } }
        TextButton(onClick, enabled = !busy.value) {
            Text(LabCollectorText.cancel())
        }
    }
}
