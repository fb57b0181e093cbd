package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.chat.openChat
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.Rules
import com.garreto.blood.core.ui.BloodGroupBadge
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import kotlinx.coroutines.launch

/**
 * Detail view of one org member. A pending request shows its age and the
 * answer buttons; an approved member shows the join date, contact actions
 * and a remove button guarded by a confirmation dialog.
 */
@Composable
private fun MemberDetail(orgUid: String, m: OrgMember, pending: Boolean, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Keyed by m.uid so the dialog, busy flag and error reset when another member is shown.
    var confirmRemove by remember(m.uid) { mutableStateOf(false) }
    var removing by remember(m.uid) { mutableStateOf(false) }
    var error by remember(m.uid) { mutableStateOf<String?>(null) }

    Column(
        Modifier.fillMaxWidth().testTag("member_detail"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            m.group?.let { BloodGroupBadge(it, 56.dp) }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    m.name.ifBlank { "-" },
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                MemberLines(m)
            }
        }
        if (pending) {
            SmallNote(OrgText.asked(timeAgo(m.requestedAt)))
            AnswerButtons(orgUid, m, onDone)
            // Pending requests stop here, so they never get contact actions or the remove button,
            // and confirmRemove cannot become true for them.
            return@Column
        }
        // A joinedAt of zero or less means no join time is known, so no date line is shown.
        if (m.joinedAt > 0L) {
            SmallNote(OrgText.since(Rules.formatDayDhaka(m.joinedAt)))
        }
        ContactActions(
            "org", orgUid, m.uid, m.name, m.phone, ContactStyle.ROW,
            onChat = { openChat("org", orgUid, m.uid) },
        )
        // The note explains why calling is unavailable when there is no phone number.
        if (m.phone == null) {
            SmallNote(OrgText.noPhone())
        }
        ErrorText(error)
        TextButton(
            onClick = { confirmRemove = true },
            modifier = Modifier.heightIn(min = 48.dp).testTag("member_remove"),
            enabled = !removing,
        ) { Text(OrgText.remove()) }
    }

    // Drawn outside the Column; it is reached only after the remove button sets confirmRemove.
    if (confirmRemove) {
        AlertDialog(
            // The dialog stays open while the removal is in flight.
            onDismissRequest = { if (!removing) confirmRemove = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        removing = true
                        error = null
                        scope.launch {
                            // removeMember returns null on success and otherwise a message for the
                            // user; success closes the dialog and hands control back through
                            // onDone.
                            val failure = removeMember(orgUid, m.uid)
                            // Cleared before the branch so both buttons are enabled again after a
                            // failure, letting the user retry or cancel with the error shown.
                            removing = false
                            if (failure == null) {
                                confirmRemove = false
                                onDone()
                            } else {
                                error = failure
                            }
                        }
                    },
                    enabled = !removing,
                ) { Text(OrgText.remove()) }
            },
            dismissButton = {
                TextButton(onClick = { confirmRemove = false }, enabled = !removing) {
                    Text(OrgText.cancel())
                }
            },
            title = { Text(OrgText.removeAsk(m.name.ifBlank { "-" })) },
            text = { Text(OrgText.removeNote()) },
        )
    }
}
