/*
 * Renders one help ticket as a padded summary column. A header row shows the category label and a
 * status label, then a preview of the newest message, then how long ago the ticket was updated.
 * The ticket is fixed at construction, and each call to invoke draws the same layout from it.
 */
package com.garreto.blood.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.ui.SmallNote

/**
 * Called as HelpTicketContent(ticket)() inside the ticket's card.
 */
class HelpTicketContent(private val ticket: Ticket) {

    @Composable
    operator fun invoke() {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight of 1 gives the category label all leftover row width, which pushes
                // the status label to the end.
                Text(
                    Tickets.label(ticket.category),
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f)
                )
                // Answered tickets that are still open are highlighted.
                val answered = ticket.answered && ticket.status != "closed"
                // A ticket that is answered but whose status is "closed" gets the onSurfaceVariant
                // colour rather than primary.
                Text(
                    Tickets.statusLabel(ticket),
                    style = MaterialTheme.typography.labelMedium,
                    color = if (answered) MaterialTheme.colorScheme.primary
                            else MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // If the ticket has no messages, the preview is skipped and only the header and time
            // note appear.
            ticket.messages.lastOrNull()?.let { last ->
                Text(
                    last.text,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 2
                )
            }
            // Always shown, even when there is no message preview.
            SmallNote(timeAgo(ticket.updatedAt))
        }
    }
}
