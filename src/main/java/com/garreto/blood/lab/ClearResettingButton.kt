/*
 * Shows a Cancel button that leaves the reset confirmation by setting the shared resetting flag to
 * false.
 */
package com.garreto.blood.lab

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

/** Backs out of the reset confirmation without resetting anything. */
@Composable
fun ClearResettingButton(resetting: MutableState<Boolean>, busy: MutableState<Boolean>) {
    // Disabled while busy is true, such as during a running reset.
    TextButton(
        onClick = { resetting.value = false }, enabled = !busy.value,
        content = { Text(tr("Cancel", "বাতিল")) }
    )
}
