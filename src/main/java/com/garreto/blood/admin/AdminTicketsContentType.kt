/*
 * Turns the per-ticket content-type function into a lookup by list index over the given tickets.
 */
package com.garreto.blood.admin

internal class AdminTicketsContentType(
    private val contentType: Function1<AdminTicket, Any?>,
    private val items: List<AdminTicket>,
) : Function1<Int, Any?> {
    override fun invoke(it: Int): Any? {
        return contentType.invoke(items[it])
    }
}
