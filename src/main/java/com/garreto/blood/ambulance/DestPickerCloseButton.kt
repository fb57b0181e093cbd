/*
 * A TextButton labelled "Close" whose click sets the shared open state to false;
 * its handler is remembered without keys, so it is built once.
 */
package com.garreto.blood.ambulance

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import com.garreto.blood.core.tr
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DestPickerCloseButton(private val open: MutableState<Boolean>) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        TextButton(onClick = remember { { open.value = false } }, content = @Composable { Text(tr("Close", "বন্ধ")) })
    }
}
