/*
 * Renders a detail bar action's label and icon through ButtonContent, always in the non-busy
 * state.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable

internal class DetailBarActionButtonContent(private val action: CardAction) {
    @Composable
    operator fun invoke() {
      ButtonContent(
        busy = false,
        label = action.label,
        icon = action.icon
      )
    }
}
