/*
 * Shows a Cancel button whose label comes from tr with two text variants.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.TextButton
import androidx.compose.material3.Text
import com.garreto.blood.core.tr

@Composable
internal fun BankRequestDetailAskButton(busy: Boolean, asking: MutableState<Boolean>) {
    // Clicking only sets asking to false, the button is disabled while busy is true, and its
    // minimum height is 48 dp.
    TextButton(
        onClick = { asking.value = false },
        modifier = Modifier.heightIn(min = 48.dp),
        enabled = !busy,
    ) { Text(tr("Cancel", "বাতিল")) }
}
