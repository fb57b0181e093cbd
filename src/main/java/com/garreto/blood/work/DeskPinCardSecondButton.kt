/*
 * Draws the cancel button of the clear prompt. It only sets clearing to false, so the PIN, busy,
 * error and info states are left untouched.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.TextButton

// Dismiss button of the desk-PIN clear prompt.
internal class DeskPinCardSecondButton(
    private val clearing: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = { clearing.value = false },
            modifier = (Modifier.heightIn(min = 48.dp)),
            content = { Text(com.garreto.blood.core.cancelVerb()) },
        )
    }
}
