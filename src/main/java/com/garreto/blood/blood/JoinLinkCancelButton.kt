/*
 * Cancel button for the join link renewal prompt: a click only clears the shared asking flag, and
 * the button is disabled while busy so it cannot be used during a renewal.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton

@Composable
fun JoinLinkCancelButton(
    busy: MutableState<Boolean>,
    asking: MutableState<Boolean>,
) {
    TextButton(
        onClick = { asking.value = false },
        enabled = !busy.value,
        modifier = Modifier.heightIn(min = 48.dp),
    ) { Text(OrgText.cancel()) }
}
