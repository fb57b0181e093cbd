/*
 * Draws one labelled switch per caretaker link from a local copy of the links list, and that copy
 * is reset whenever a different links list is passed in. Toggling a switch launches
 * shareWithCaregiver in the composition's coroutine scope. The busy, error and shown states are
 * handed to it along with onChanged. Every switch reads the same busy state, so one pending toggle
 * locks them all.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.account.CareLink
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote

import kotlinx.coroutines.launch

/**
 * One switch per linked caretaker controlling whether they see the patient's mental-health data.
 * Each row shows the caretaker's name (or the email when the name is blank), with the email
 * beneath when both are known. Switches are disabled while an update is in progress.
 */
@Composable
internal fun PsychShareRow(links: List<CareLink>?, onChanged: () -> Unit) {
    // The scope is tied to this composable, so launched toggles are cancelled when it leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Any non-null value here disables every switch in the list, not only the one tapped.
    val busy = remember { mutableStateOf<String?>(null) }
    // Passed to shareWithCaregiver and rendered by ErrorText at the bottom of the column.
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // The switches show this copy, which a finished toggle updates at once.
    val shown = remember(links) { mutableStateOf(links) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SmallNote(
            tr(
                "Off: this caregiver doesn't see them, even when acting for you.",
                "\u09ac\u09a8\u09cd\u09a7: \u098f\u0987 \u0995\u09c7\u09af\u09bc\u09be\u09b0\u0997\u09bf\u09ad\u09be\u09b0 \u098f\u0997\u09c1\u09b2\u09cb \u09a6\u09c7\u0996\u09ac\u09c7\u09a8 \u09a8\u09be \u2014 \u0986\u09aa\u09a8\u09be\u09b0 \u09b9\u09af\u09bc\u09c7 \u0995\u09be\u099c \u0995\u09b0\u09be\u09b0 \u09b8\u09ae\u09af\u09bc\u0993 \u09a8\u09be\u0964",
            )
        )
        (shown.value ?: emptyList()).forEach { link ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the text column take the remaining width, keeping the switch at
                // the row's end.
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                    Text(link.caretakerName.ifBlank { link.caretakerEmail }, style = MaterialTheme.typography.bodyLarge)
                    // A link with name "A" and a blank email shows only "A". A blank name shows
                    // the email once, as the title, with no note.
                    if (link.caretakerName.isNotBlank() && link.caretakerEmail.isNotBlank()) {
                        SmallNote(link.caretakerEmail)
                    }
                }
                // checked is bound to the shown copy, so a tap alone does not flip it. The test
                // tag is unique per caretakerUid.
                Switch(
                    checked = link.sharePsych,
                    enabled = busy.value == null,
                    modifier = Modifier.testTag("psych_share_${link.caretakerUid}"),
                    onCheckedChange = { next ->
                        scope.launch {
                            // next is the requested state, which is not yet reflected in the link.
                            shareWithCaregiver(link, busy, errorMsg, next, onChanged, shown)
                        }
                    },
                )
            }
        }
        ErrorText(errorMsg.value)
    }
}
