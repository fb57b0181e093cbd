/*
 * Closes the leave prompt by clearing the shared leaving flag. Unlike ExitTextButton, it never
 * runs a back callback, so the screen stays open.
 */
package com.garreto.blood.lab

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.TextButton

internal class StayTextButton(
    private val leaving: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
    onClick = { /* stay */leaving.value = false },
) {
Text("Stay editing")
}
    }
}
