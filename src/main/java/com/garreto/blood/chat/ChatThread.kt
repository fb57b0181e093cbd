package com.garreto.blood.chat

/** One row of the chats list: the thread, its peer, the last message and the unread count. */
data class ChatThread(
    val threadId: String,
    val ctx: String,
    val refId: String,
    val peer: ChatPeer,
    val lastText: String = "",
    val lastAt: Long = 0L,
    val lastMine: Boolean = false,
    val unread: Int = 0,
    val canSend: Boolean = true,
)
