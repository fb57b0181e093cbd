package com.garreto.blood.core.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Body of the card dialog: shows the caller's content unchanged. */
@Suppress("FunctionName")
internal fun CardDialogContent(
    content: @Composable () -> Unit,
): @Composable () -> Unit = {
    content()
}

/**
 * Body of [CardDialog]: outside scrim + dismiss handling, edge-to-edge
 * insets, and the card surface with its tap/focus/key listeners.
 */
internal class CardDialogContent(
    private val dismissOnClickOutside: Boolean,
    private val keepOpenOnceEdited: Boolean,
    private val onOutside: () -> Unit,
    private val edited: MutableState<Boolean>,
    private val shape: Shape?,
    private val fillHeight: Float?,
    private val maxHeight: Dp,
    private val tag: String?,
    private val color: Color,
    private val touched: MutableState<Boolean>,
    private val content: @Composable () -> Unit,
) {
    /**
     * The scrim is declared before the card so the card is drawn above it, and taps on the card
     * land on the card rather than on the outside area.
     */
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxSize()) {
            // Remembered so the scrim's clickable keeps the same interaction source across
            // recompositions.
            val source = remember { MutableInteractionSource() }
            // A null shape falls back to the theme's extraLarge shape.
            val cardShape = shape ?: MaterialTheme.shapes.extraLarge
            // Scrim occupying the whole dialog window; an outside tap is a
            // dismiss unless the card was edited and must stay open. No ripple.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .testTag("card_dialog_outside")
                    .clickable(
                        interactionSource = source,
                        indication = null,
                        enabled = dismissOnClickOutside,
                        onClick = {
                            if (keepOpenOnceEdited && edited.value) return@clickable
                            onOutside()
                        },
                    ),
            )
            // Center the card; `safeDrawingPadding` keeps the margins and the
            // card out from under the status bar and nav bar.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .safeDrawingPadding()
                    .padding(horizontal = 16.dp, vertical = 16.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The card is full width (≤560) with outer margins.
                Surface(
                    modifier = Modifier
                        .widthIn(max = 560.dp)
                        .fillMaxWidth(1f)
                        .run {
                            // When fillHeight is set, maxHeight is ignored. fillHeight is a
                            // fraction of the height left after insets and the 16dp margins, so
                            // 0.8 of 700dp gives a 560dp card. The width is capped before it is
                            // filled, so a 379dp-wide area gives a 379dp card and an 800dp one
                            // gives 560dp.
                            if (fillHeight != null) fillMaxHeight(fillHeight)
                            else heightIn(max = maxHeight)
                        }
                        .pointerInput(Unit) {
                            awaitEachGesture { cardTaps({ touched.value = true }, { edited.value = true }) }
                        }
                        .onFocusChanged {
                            // Gaining focus counts as an edit only after the card was tapped, so
                            // focus gained before any tap leaves outside-tap dismissal working.
                            // Nothing here resets edited to false.
                            if (it.hasFocus && touched.value) edited.value = true
                        }
                        .onPreviewKeyEvent(CardDialogKeyHandler(edited))
                        .then(if (tag != null) Modifier.testTag(tag) else Modifier),
                    shape = cardShape,
                    color = color,
                ) {
                    content()
                }
            }
        }
    }
}
