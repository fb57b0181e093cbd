/*
 * Maps a list index to the key that the key function gives that ticket.
 */
package com.garreto.blood.admin

internal class AdminTicketsKey(private val key: Function1<AdminTicket, Any>, private val items: List<AdminTicket>) :
    Function1<Int, Any> {
    override fun invoke(it: Int): Any = key.invoke(items[it])
}
