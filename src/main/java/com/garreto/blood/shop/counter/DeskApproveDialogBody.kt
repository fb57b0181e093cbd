/*
 * Renders the approval dialog body, which shows the ask's reason, then one of three states: a PIN
 * prompt for the chosen approver, a note that nobody can approve, or a list of approvers to pick.
 * The pick and busy states are shared with the caller. Tapping a row writes the approver's staffId
 * into pick. The PIN entry writes busy through onBusy and clears pick after a blocked or gone
 * result. The keep note closes the body whenever the ask allows keeping.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.work.testTagsAsIds

@Composable
internal fun DeskApproveDialogBody(
    ask: DeskAsk,
    person: DeskPerson?,
    session: DeskSession,
    busy: MutableState<Boolean>,
    pick: MutableState<String?>,
    list: List<DeskPerson>,
) {
    Column(
        modifier = Modifier.testTagsAsIds().testTag("desk_approve"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The reason line is skipped when blank, so the body then opens directly with the PIN
        // prompt, the note or the list.
        if (ask.reason.isNotBlank()) Text(ask.reason, style = MaterialTheme.typography.bodyMedium)
        when {
            // A chosen person wins over the list, so the list is hidden even when non-empty; the
            // entered code goes to session.approve together with that person's staffId.
            person != null -> {
                PinEntry(
                    title = DeskText.approverPin(person.name),
                    name = person.name,
                    waitUntil = person.until,
                    onSubmit = { code -> session.approve(person.staffId, code) },
                    onBusy = { v -> busy.value = v },
                    // A blocked or vanished approver sends the user back to the list
                    onDone = { r ->
                        if (r == DeskCheck.Blocked || r == DeskCheck.Gone) pick.value = null
                    },
                )
            }
            // With no chosen person and an empty list, only a note is shown and nothing here can
            // set pick.
            list.isEmpty() -> SmallNote(DeskText.noApprover())
            else -> {
                Text(DeskText.approverPick(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                // Each row is a full-width tap target at least 48dp tall; tapping it only stores
                // the staffId in pick and approves nothing by itself.
                list.forEach { p ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .selectable(
                                selected = false,
                                onClick = { pick.value = p.staffId },
                                role = Role.Button
                            )
                            .testTagsAsIds()
                            .testTag("desk_approver_" + p.staffId),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The radio is never shown selected and has no click handler, so taps on
                        // it are handled by the row's selectable modifier.
                        RadioButton(selected = false, onClick = null)
                        Spacer(Modifier.width(8.dp))
                        // Owners get the owner label in front of the name, separated by a middle
                        // dot, e.g. "<owner label> · <name>".
                        Text(if (p.owner) "${DeskText.ownerLabel()} · ${p.name}" else p.name, style = MaterialTheme.typography.bodyLarge)
                    }
                }
            }
        }
        // Shown under whichever branch ran, using the same canKeep flag that gates the keep
        // button.
        if (ask.canKeep) SmallNote(DeskText.keepNote())
    }
}
