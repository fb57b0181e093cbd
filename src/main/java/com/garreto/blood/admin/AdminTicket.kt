package com.garreto.blood.admin

import com.garreto.blood.support.TicketMessage

/** A support conversation as shown to admins: who opened it + the full thread. */
data class AdminTicket(
    val id: String,
    val category: String,
    val name: String,
    val email: String,
    val messages: List<TicketMessage>,
    val updatedAt: Long,
)
