/*
 * Callable object that, when invoked, stores its ticket as the open ticket.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.MutableState

internal class AdminTicketsToggle(
    private val t: AdminTicket,
    private val open: MutableState<AdminTicket?>,
) : () -> Unit {
    override fun invoke() {
        open.value = t
    }
}
