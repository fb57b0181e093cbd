/*
 * Wraps a callback so invoking it routes that callback to the action handler for classId 0,
 * otherwise the close handler.
 */
package com.garreto.blood.health

class SharerCardLambda0(
    val function: () -> Unit,
    val classId: Int,
) : () -> Unit {
    override fun invoke() {
        when (classId) {
            0 -> SharerCardAction.onActionClick(function)
            else -> SharerCardAction.onCloseClick(function)
        }
    }
}
