/*
 * Draws the main bar action as BarButtonText, taking its label and icon straight from the
 * CardAction.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable

internal class DetailBarMainButtonContent(private val main: CardAction) {
    @Composable
    operator fun invoke() {
      BarButtonText(
        text = main.label,
        icon = main.icon
      )
    }
}
