package com.garreto.blood.chat

/**
 * A chat participant card. [via] is a short text describing how this peer is reached.
 *
 * [photoThumb] is a thumbnail image, or "" when there is none. [biz] flags a business peer.
 */
data class ChatPeer(
    val uid: String,
    val name: String,
    val photoThumb: String = "",
    val biz: Boolean = false,
    val via: String = ""
)
