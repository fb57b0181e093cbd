/*
 * Sends reply text for the ticket's id to AdminApi, together with the close flag.
 */
package com.garreto.blood.admin

internal suspend fun replyToTicket(
	ticket: AdminTicket,
	text: String,
	close: Boolean,
) {
	AdminApi.ticketReply(ticket.id, text, close)
}
