/*
 * A TextButton labelled by DestPickerButtonLabel whose click sets the shared open state to false;
 * its handler is remembered without keys, so it is built once.
 */
package com.garreto.blood.ambulance

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class DestPickerCloseButton(private val open: MutableState<Boolean>) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        TextButton(onClick = remember { { open.value = false } }, content = @Composable { DestPickerButtonLabel() })
    }
}
