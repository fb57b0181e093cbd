/*
 * Immutable chat message; every field except id, threadId and from has a default, so callers may
 * omit them.
 */
package com.garreto.blood.chat

/**
 * Chat message
 */
data class ChatMessage(
    val id: String,
    val threadId: String,
    val from: String,
    val text: String = "",
    val photoUrl: String = "",
    val photoThumb: String = "",
    val location: ChatLocation? = null,
    val at: Long = 0L,
    val readAt: Long? = null,
    val unsent: Boolean = false,
    val clientId: String = "",
    val pending: Boolean = false,
    val failedReason: String? = null,
    val warn: String = "",
) {
    /**
     * True when either photo field is non-blank, so a thumbnail alone counts as a photo.
     */
    val hasPhoto: Boolean get() = photoUrl.isNotBlank() || photoThumb.isNotBlank()
}
