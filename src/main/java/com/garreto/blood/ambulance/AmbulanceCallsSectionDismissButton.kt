/*
 * Renders the Cancel button of the finish-trip confirmation. A click sets the shared confirmFinish
 * state to null and does nothing else.
 */
package com.garreto.blood.ambulance

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

internal class AmbulanceCallsSectionDismissButton(private val confirmFinish: MutableState<AmbDriverReq?>) {
    @Composable
    operator fun invoke() {
        // remember has no keys here, so the lambda keeps the first confirmFinish holder it
        // captured, even if a later instance brings a different one.
        val onClick = remember {
            { dismiss(confirmFinish) }
        }
        TextButton(onClick) {
            Text(tr("Cancel", "বাতিল"))
        }
    }

    companion object {
        // Closes the finish-trip confirmation
        private fun dismiss(confirmFinish: MutableState<AmbDriverReq?>) {
            confirmFinish.value = null
        }
    }
}
