/*
 * Closes the cancel dialog by clearing asking and sends no request. It is disabled while busy is
 * true, so the dialog stays open during a running cancel.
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
internal fun CampDetailDismissButton(asking: MutableState<Boolean>, busy: MutableState<Boolean>) {
    TextButton(
        onClick = { asking.value = false },
        enabled = !busy.value,
        modifier = Modifier.heightIn(min = 48.dp),
        content = { Text("Закрыть") },
    )
}
