package com.garreto.blood.blood

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.ui.BloodGroupBadge
import com.garreto.blood.core.ui.SmallNote

/* Whether [member] can donate now, and where they are. */
@Composable
private fun MemberLines(member: OrgMember) {
    val status        = if (member.canDonate) OrgText.canNow() else OrgText.cantNow()

    Text(
        status,
        color = if (member.canDonate) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold,
    )
    // The area line is shown only when it is not blank, so a member with no location gets no empty
    // note.
    area(member.district, member.upazilaId).takeIf { it.isNotBlank() }?.let { SmallNote(it) }
}

/** One member as a clickable card; when [asks] is set it also shows when they asked and the answer buttons. */
@Composable
internal fun MemberRow(
    orgId: String,
    m: OrgMember,
    asks: Boolean,
    highlighted: Boolean,
    onProfile: () -> Unit,
    onChanged: () -> Unit,
) {

    // The test tag includes the member's uid, so each card can be found on its own.
    Card(
        Modifier.fillMaxWidth().clickable(onClick = onProfile).testTag("member_${m.uid}"),
        colors = CardDefaults.cardColors(
            containerColor = if (highlighted)
                MaterialTheme.colorScheme.secondaryContainer
            else MaterialTheme.colorScheme.surfaceContainerLow,
        ),
    ) {
        Column(
            Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With no blood group the badge is skipped, but the 12dp spacer is still added, so
                // the name sits 12dp in from the card edge.
                m.group?.let { BloodGroupBadge(it, size = 40.dp) }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    // A blank name is shown as "-" so the title line is never empty.
                    Text(
                        m.name.ifBlank { "-" },
                        style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                    )
                    MemberLines(m)
                    if (asks) SmallNote(OrgText.asked(timeAgo(m.requestedAt)))
                }
            }
            // The answer buttons are shown only when asks is set, and onChanged is passed to them.
            if (asks) AnswerButtons(orgId, m, onChanged)
        }
    }
}
