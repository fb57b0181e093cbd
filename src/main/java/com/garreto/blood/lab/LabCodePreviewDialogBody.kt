/*
 * Shows the button row of the lab code preview dialog; while busy is true, both buttons are
 * disabled so onShow and onDismiss cannot fire.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.tr
import com.garreto.blood.rx.LabCodePreview
import com.garreto.blood.rx.LabOrder

@Composable
fun LabCodePreviewDialogBody(preview: LabCodePreview, busy: Boolean, onShow: (LabOrder) -> Unit, onDismiss: () -> Unit) {
    Row {
        val last = preview.last
        // The shortcut appears only when a last order exists and nothing is open; last is read
        // once into a local so it stays non-null inside the click lambda.
        if (last != null && preview.open == null) {
            TextButton(onClick = { onShow(last) }, enabled = !busy, modifier = Modifier.testTag("code_last")) { Text(tr("Use last used code", "সবশেষ কোড ব্যবহার করুন")) }
        }
        TextButton(onClick = onDismiss, enabled = !busy) { Text(tr("Close", "বন্ধ করুন")) }
    }
}
