/*
 * Renders the secondary bar action as non-busy ButtonContent, and falls back to the star drawable
 * when the action has no icon.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable
import com.garreto.blood.R

internal class DetailBarSecondaryButtonContent(private val secondary: CardAction) {
    @Composable
    operator fun invoke() {
      ButtonContent(
        busy = false,
        label = secondary.label,
        icon = secondary.icon ?: R.drawable.ic_star
      )
    }
}
