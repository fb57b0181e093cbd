/*
 * Cancel button for the new-code prompt; it shares the busy flag with the confirm button.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.cancelVerb
import com.garreto.blood.core.ui.TextButton

/** Dismisses the new-code request unless a request is running. */
@Composable
private fun Content(
    asking: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    // Disabled while busy is true, so the prompt cannot close during a pending request.
    TextButton(
        onClick = { asking.value = false },
        enabled = !busy.value,
        content = { Text(cancelVerb()) },
    )
}
