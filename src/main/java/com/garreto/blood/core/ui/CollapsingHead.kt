/*
 * Lays out a head above a body, and vertical scrolling or dragging slides the head up out of view
 * and back down. One saved offset, in pixels from minus the head height to zero, is shared by the
 * nested scroll connection, the head's drag handler and the measure pass. Every change to it goes
 * through move.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

/**
 * 可折叠的顶部头部
 */
@Composable
fun CollapsingHead(
    head: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    drag: Boolean = true,
    dragInset: Dp = 0.dp,
    content: @Composable () -> Unit
) {
    val offsetDelegate = rememberSaveable { mutableFloatStateOf(0f) }
    // Holds the head height from the latest measure pass so move can read its lower bound. Before
    // the first measure it is 0, so move clamps every shift to zero.
    val headPx = remember { intArrayOf(0) }
    // Shifts the head by delta, clamped to [-headHeight, 0]; returns the amount actually consumed.
    val move: (Float) -> Float = remember {
        { delta ->
            val old = offsetDelegate.floatValue
            offsetDelegate.floatValue = (old + delta).coerceIn(-headPx[0].toFloat(), 0f)
            // Example: with a 200px head, an offset of -150 and a delta of -80, the offset becomes
            // -200 and move returns -50. The other -30 of the delta goes on to the scrolling
            // child.
            offsetDelegate.floatValue - old
        }
    }
    val connection = remember { object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            // Negative y is upward scrolling. The head collapses first, and only the rest reaches
            // the child.
            if(available.y < 0f) return Offset(0f,move(available.y))
            return Offset.Zero
        }
        override fun onPostScroll(consumed: Offset,available: Offset,source: NestedScrollSource): Offset {
            // Only downward scroll that the child left unconsumed, for example once the child is
            // at its top, expands the head.
            if(available.y > 0f)return Offset(0f,move(available.y))
            return Offset.Zero
        }
    } }

    // Drag deltas on the head move only the offset and are never passed to the body.
    val dragState = rememberDraggableState { move(it) }

    Layout(
        contents = listOf(
            {
                // The top padding is part of the measured head height, so it collapses together
                // with the head.
                Box(Modifier
                    .padding(top = dragInset)
                    .then(if(drag) Modifier.draggable(dragState, Orientation.Vertical) else Modifier)) {
                    head()
                }
            },
            {
                Box(Modifier) {
                    content()
                }
            }
        ),
        modifier = modifier.clipToBounds().nestedScroll(connection)
    ) { (headMeasurables, bodyMeasurables), constraints ->
        val headPlaceable = headMeasurables.first().measure(constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity))
        headPx[0] = headPlaceable.height
        // Re-clamps the offset, since the head may have shrunk since the offset was stored.
        val offsetHeadPx = offsetDelegate.floatValue.roundToInt().coerceIn(-headPlaceable.height, 0)
        // Example: a max height of 1000, a 200px head and an offset of -50 give an 850px body that
        // fills from 150 down to 1000. A negative result becomes 0.
        val bodyHeightPx = constraints.maxHeight - headPlaceable.height - offsetHeadPx
        val bodyPlaceable = bodyMeasurables.first().measure(constraints.copy(
            minHeight = if(bodyHeightPx >= 0) {bodyHeightPx} else {0},
            maxHeight = if(bodyHeightPx >= 0) {bodyHeightPx} else {0}
        ))

        layout(constraints.maxWidth, constraints.maxHeight) {
            headPlaceable.place(0,offsetHeadPx)
            // The body sits directly under the head's current bottom edge.
            bodyPlaceable.place(0,offsetHeadPx + headPlaceable.height)
        }
    }
}
