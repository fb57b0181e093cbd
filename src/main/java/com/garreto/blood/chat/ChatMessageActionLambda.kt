/*
 * Wraps a message as a no-argument callback that forwards it to onAction0 when classId is 0, and
 * to onAction1 otherwise.
 */
package com.garreto.blood.chat

/** Bridges the per-message action callbacks. */
private class ChatMessageActionLambda(private val message: ChatMessage, private val classId: Int) : () -> Unit {
    override fun invoke() =
        when (classId) {
            0 -> ChatMessageActions.onAction0(message)
            else -> ChatMessageActions.onAction1(message)
        }
}
