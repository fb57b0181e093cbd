/*
 * Implements HubItem for one conversation, carrying its peer, latest text, unread count and send
 * permission.
 */
package com.garreto.blood.work

/** A conversation row. */
data class HubThread(
    override val at: Long,
    val threadId: String,
    override val ctx: String,
    override val refId: String,
    val peer: HubPeer,
    val text: String,
    val mine: Boolean,
    val unread: Int,
    val canSend: Boolean,
) : HubItem {
    /**
     * Key is threadId prefixed, e.g. t:42.
     */
    override val key: String get() = "t:$threadId"
}
