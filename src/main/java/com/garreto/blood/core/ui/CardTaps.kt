package com.garreto.blood.core.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Follows one press. [onDown] runs on the first down. [onControlTap] runs when the press is
 * released with its up change already consumed and without having moved beyond the
 * ViewConfiguration touch slop. Does not consume the event.
 */
internal suspend fun AwaitPointerEventScope.cardTaps(onDown: () -> Unit, onControlTap: () -> Unit) {
    // Initial pass with requireUnconsumed false lets this see the press even when a child control
    // handles it first.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    onDown()
    val slop = viewConfiguration.touchSlop
    var moved = false
    while (true) {
        val event = awaitPointerEvent()
        // The loop ends without a tap once the event no longer carries this pointer.
        val change = event.changes.firstOrNull { it.id == down.id } ?: break
        if ((change.position - down.position).getDistance() > slop) moved = true
        if (!change.pressed) {
            // A consumed release means a control took the tap, which is reported only if the press
            // stayed within slop.
            if (change.isConsumed && !moved) onControlTap()
            break
        }
    }
}
