/*
 * Holds one chat thread's identity, peer and whether sending is allowed.
 */
package com.garreto.blood.chat

internal data class ChatInfo(
    val threadId: String,
    val ctx: String,
    val refId: String,
    val peer: ChatPeer,
    val canSend: Boolean,
)
