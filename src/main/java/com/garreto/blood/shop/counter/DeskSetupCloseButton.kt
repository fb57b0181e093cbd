/*
 * Renders a Close text button, at least 48dp tall, that dismisses a confirmation by setting the
 * shared sure flag to false.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton

@Composable
fun DeskSetupCloseButton(sure: MutableState<Boolean>) {
    TextButton(
        onClick = { sure.value = false },
        modifier = Modifier.heightIn(min = 48.dp),
    ) { Text("Close") }
}
