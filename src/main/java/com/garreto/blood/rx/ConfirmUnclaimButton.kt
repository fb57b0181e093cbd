/*
 * Shows a text button labelled with the cancel verb; tapping it only sets the shared
 * confirm-unclaim flag to false, and whatever reads that flag reacts.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.cancelVerb

// Slice — the button that closes the confirm-unclaim dialog.
internal class ConfirmUnclaimButton(private val confirmUnclaimDelegate: MutableState<Boolean>) {
    @Composable
    fun Content() {
        TextButton(onClick = { confirmUnclaimDelegate.value = false }, content = { Text(cancelVerb()) })
    }
}
