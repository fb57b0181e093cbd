package com.garreto.blood.support

/**
 * One problem report, with its whole conversation attached.
 */
data class Ticket(
    val id: String,
    val category: String,
    val status: String,
    val messages: List<TicketMessage>,
    val updatedAt: Long,
) {
    /**
     * Whether the last message came from the admin.
     */
    val answered: Boolean get() = messages.lastOrNull()?.fromAdmin == true
}
