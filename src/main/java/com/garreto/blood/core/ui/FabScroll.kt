package com.garreto.blood.core.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource

// One flag drives shrink/expand. Bound to the user's own scrolling: swipe a
// list up → collapse, swipe down → expand.
object FabScroll {
    /**
     * Starts expanded. One flag is shared by every screen using this object.
     */
    val expanded: MutableState<Boolean> = mutableStateOf(true)

    /**
     * Never consumes scroll: both callbacks return a zero offset, so the list still gets the whole
     * delta.
     */
    val connection: NestedScrollConnection = object : NestedScrollConnection {

        override fun onPostScroll(consumed: Offset, available: Offset, source: NestedScrollSource): Offset =
            Offset.Zero

        // Runs before the list scrolls, so it reacts even when the list is already at an end.
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            // Swipe the list up (content moves up) → hide; swipe down → show. The
            // 6 px slop stops a wobble flapping it.
            if (available.y < -6.0f) {
                expanded.value = false
            } else if (available.y > 6.0f) {
                expanded.value = true
            }
            return Offset.Zero
        }
    }
}
