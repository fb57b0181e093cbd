package com.garreto.blood.support

/**
 * Ticket.answered checks this flag on the last message only.
 */
data class TicketMessage(
    /** The admin speaking, as opposed to the person who wrote the report. */
    val fromAdmin: Boolean,
    val text: String,
    val at: Long,
)
