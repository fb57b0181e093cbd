/*
 * Renders a section action's label and icon as non-busy ButtonContent, with no option to show a
 * busy state.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable

internal class DetailSectionExtraButtonContent(private val action: CardAction) {
    @Composable
    operator fun invoke() {
      ButtonContent(
        busy = false,
        label = action.label,
        icon = action.icon
      )
    }
}
