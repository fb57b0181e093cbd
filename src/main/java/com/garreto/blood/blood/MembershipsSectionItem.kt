/*
 * Renders a card of the user's organization memberships, one block per entry, with a
 * phone-visibility toggle, contact actions and a leave or take-back button. Every server call goes
 * through the local act helper, which records the org id in busy while its coroutine runs and
 * shows any failure message at the bottom of the card. Leaving an active membership first sets
 * leaving, which opens a confirmation dialog whose confirm button then calls act. Withdrawing a
 * pending request skips the dialog and calls the same OrgApi.leave directly.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.chat.openChat
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.launch

// Lists the user's organization memberships with phone visibility, contact, leave and take-back actions.
@Composable
fun MembershipsSection(list: List<Membership>) {
    val scope = rememberCoroutineScope()
    // Holds the org id of the action in flight, or null when idle; any non-null value disables the
    // controls in every row, so only one action runs at a time across all orgs.
    var busy by remember { mutableStateOf<String?>(null) }
    // Last failure message, cleared when the next action starts.
    var err by remember { mutableStateOf<String?>(null) }
    var bump by remember { mutableIntStateOf(0) }
    // Membership awaiting leave confirmation; while non-null the dialog below is shown.
    var leaving by remember { mutableStateOf<Membership?>(null) }

    // Runs an org action, marking that org as busy while it is in flight.
    fun act(orgId: String, block: suspend () -> Unit) {
        // Set before the coroutine launches, so the controls are disabled from the next
        // recomposition, before the call finishes.
        busy = orgId
        err = null
        scope.launch {
            try {
                block()
                bump++
            } catch (e: Exception) {
                // e.message can be null, in which case err stays null just as on success.
                err = e.message
            } finally {
                // Runs on both success and failure, so the controls always re-enable once the
                // block ends.
                busy = null
            }
        }
    }

    Card {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(OrgText.myOrgs(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // The index only serves to put a divider between entries, never above the first.
            list.forEachIndexed { i, m ->
                if (i > 0) HorizontalDivider()
                Text(m.name.ifBlank { "-" }, fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall)
                area(m.district, m.upazilaId).takeIf { it.isNotBlank() }?.let { SmallNote(it) }
                // Only the exact status "active" counts as a member; any other value, including
                // unknown ones, is shown as a waiting request.
                Text(if (m.status == "active") OrgText.member() else OrgText.requestWaiting(),
                    modifier = Modifier.testTag("org_membership_state_" + m.orgId),
                    color = if (m.status == "active") MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium)
                if (!m.listed) {
                    Text(OrgText.notListed(), color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium)
                }
                // Per-org phone privacy toggle.
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 56.dp)
                        .toggleable(value = m.showPhone, enabled = busy == null, role = Role.Switch,
                            onValueChange = { v -> act(m.orgId) { OrgApi.showPhone(m.orgId, v) } })
                        .testTag("org_show_phone_" + m.orgId),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(OrgText.showPhone(), style = MaterialTheme.typography.bodyLarge)
                        SmallNote(OrgText.showPhoneSub())
                    }
                    // onCheckedChange is null because the enclosing Row's toggleable handles taps,
                    // so a tap is not handled twice; the displayed state comes from m.showPhone
                    // and changes only when the caller passes a new list.
                    Switch(checked = m.showPhone, onCheckedChange = null)
                }
                // Contact actions need both an active membership and a listed entry.
                if (m.status == "active" && m.listed) {
                    ContactActions("org", m.orgId, name = m.name, style = ContactStyle.ROW,
                        onChat = { openChat("org", m.orgId) })
                }
                // Active members must confirm through the dialog; pending requests are withdrawn
                // at once with the same leave call.
                if (m.status == "active") {
                    TextButton(onClick = { leaving = m },
                        modifier = Modifier.heightIn(min = 48.dp).testTag("org_leave_" + m.orgId),
                        enabled = busy == null) {
                        // Only the row whose org is busy shows the spinner; the other buttons are
                        // just disabled.
                        if (busy == m.orgId) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        else Text(OrgText.leave())
                    }
                } else {
                    TextButton(onClick = { act(m.orgId) { OrgApi.leave(m.orgId) } },
                        modifier = Modifier.heightIn(min = 48.dp).testTag("org_take_back_" + m.orgId),
                        enabled = busy == null) {
                        if (busy == m.orgId) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        else Text(OrgText.takeBack())
                    }
                }
            }
            ErrorText(err)
        }
    }

    // Confirm clears leaving before starting act, so the dialog closes right away while the
    // request runs.
    leaving?.let { m ->
        AlertDialog(
            onDismissRequest = { leaving = null },
            text = { Text(OrgText.leaveBody()) },
            confirmButton = {
                TextButton(onClick = {
                    leaving = null
                    act(m.orgId) { OrgApi.leave(m.orgId) }
                }) { Text(OrgText.leave()) }
            },
            dismissButton = {
                TextButton(onClick = { leaving = null }) { Text(OrgText.cancel()) }
            }
        )
    }
}
