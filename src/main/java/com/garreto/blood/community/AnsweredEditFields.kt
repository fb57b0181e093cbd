/*
 * Lays out the anonymity edit form: an explanatory text, a "Hide my name" row whose Switch writes
 * into the caller's on holder, and an error line from errorMsg. The switch is disabled while busy
 * is true, so the value cannot change during a save.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

@Composable
internal fun AnsweredEditFields(
    on: MutableState<Boolean>,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,

) {Column(modifier = Modifier.testTag("answered_edit"),
            verticalArrangement = Arrangement.spacedBy(10.dp),horizontalAlignment = Alignment.Start) { Text(text = CommunityText.answeredNoEdit(), style = MaterialTheme.typography.bodyMedium)
            Row(verticalAlignment = Alignment.CenterVertically,horizontalArrangement = Arrangement.Start) {
                // weight(1f) gives the label all remaining width, which pushes the switch to the
                // row's end.
                Text(text = tr("Hide my name", "আমার নাম দেখাবে না"), modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium)
                // Created once for this composition position with no keys. It keeps writing to
                // whichever on holder it first captured.
                val onToggle: (Boolean) -> Unit = remember { { checked ->
                    on.value = checked } }
                Switch(checked = on.value,
                    onCheckedChange = onToggle,
                    enabled = !busy.value,
                    modifier = Modifier.testTag("answered_edit_anon"))
            }
            // Shows the message set by the save action. It is cleared when a new save starts.
            ErrorText(errorMsg.value)
        }

}
