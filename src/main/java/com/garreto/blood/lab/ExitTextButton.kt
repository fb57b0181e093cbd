/*
 * Button for the leave prompt that, when tapped, clears the shared leaving flag and then runs the
 * back callback. Its label is drawn by LeaveButtonText using the given color scheme.
 */
package com.garreto.blood.lab

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.TextButton
import kotlin.Unit

internal class ExitTextButton(
    private val onBack: () -> Unit,
    private val leaving: MutableState<Boolean>,
    private val cs: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        TextButton(
    // Close the leave prompt, then navigate back.
    onClick = {
        leaving.value = false
        onBack()
    },
) {
// The color scheme is passed through so the label matches the screen's theme.
LeaveButtonText(cs)
}
    }
}
