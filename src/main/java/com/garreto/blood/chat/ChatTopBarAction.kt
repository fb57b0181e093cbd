/*
 * A no-argument callback that dispatches to one of two top-bar click handlers.
 */
package com.garreto.blood.chat

class ChatTopBarAction(
    private val classId: Int,
    private val onAction: (Any?) -> Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        // A classId of 0 picks the first handler, and any other value picks the second.
        return when (classId) {
            0 -> ChatTopBarActions.firstActionClick(onAction)
            else -> ChatTopBarActions.secondActionClick(onAction)
        }
    }
}
