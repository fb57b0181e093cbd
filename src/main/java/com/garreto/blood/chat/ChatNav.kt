package com.garreto.blood.chat

import androidx.compose.runtime.mutableStateOf

/**
 * Chat navigation state
 */
object ChatNav {

    /**
     * Every field has a default, so a target can carry only what is known; peerUid alone may be
     * null.
     */
    data class Target(
        val ctx: String = "",
        val refId: String = "",
        val peerUid: String? = null,
        val threadId: String = "",
        val peerName: String = "",
        val peerPhoto: String = "",
    )

    /** Currently opened chat, or null */
    val open = mutableStateOf<Target?>(null)
    /** Inbox flag */
    val inbox = mutableStateOf(false)
}
