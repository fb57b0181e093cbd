/*
 * Bundles an opened thread's id, peer, send permission and one page of messages.
 */
package com.garreto.blood.chat

data class ChatOpen(
    val threadId: String,
    val peer: ChatPeer,
    val canSend: Boolean,
    val page: ChatPage,
    val ctx: String = "",
    val refId: String = "",
)
