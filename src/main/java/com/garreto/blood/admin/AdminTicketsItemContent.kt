/*
 * Renders one admin ticket as a clickable card in a lazy list. The list's item callback calls
 * invoke with an index, which picks that ticket and hands it, along with the current color scheme,
 * to the private card body. Clicking the card writes the ticket into the shared open state, which
 * the owning screen can observe to show it. The card shows the name (falling back to the email,
 * then a dash), a category tag, at most two lines of the newest message, and how long ago the
 * ticket was updated.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.support.Tickets

internal class AdminTicketsItemContent(
    private val items: List<AdminTicket>,
    private val openState: MutableState<AdminTicket?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws when the index is outside the list, so the lazy list's item count
        // must match items.size.
        val ticket = items[index]
        // The scheme is read once here and passed to the card body for the tag and timestamp
        // colors.
        val color = MaterialTheme.colorScheme
        // Clicking a card opens that ticket.
        Card(
            onClick = remember(ticket) { { openState.value = ticket } },
            modifier = Modifier.fillMaxWidth(),
            content = {
                TicketCardContent(ticket, color)
            },
        )
    }

    /**
     * A ticket whose name and email are both blank shows "-" as its title, and a ticket with no
     * messages has no preview line at all.
     */
    @Composable
    private fun TicketCardContent(ticket: AdminTicket, color: ColorScheme) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(4.dp),
            content = {
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    content = {
                        Text(
                            text = ticket.name.ifBlank { ticket.email.ifBlank { "-" } },
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Tag(
                            Tickets.label(ticket.category),
                            color.secondaryContainer,
                            color.onSecondaryContainer,
                        )
                    },
                )
                ticket.messages.lastOrNull()?.let { message ->
                    Text(
                        text = message.text,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                val updatedAt = ticket.updatedAt
                Text(
                    text = timeAgo(updatedAt),
                    color = color.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            },
        )
    }
}
