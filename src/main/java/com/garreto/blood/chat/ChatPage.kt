/*
 * Holds one page of messages; canSend defaults to null and blocked to false.
 */
package com.garreto.blood.chat

data class ChatPage(
    val messages: List<ChatMessage>,
    val before: String?,
    val canSend: Boolean? = null,
    val blocked: Boolean = false,
)
