/*
 * Renders a section action's label and icon as non-busy ButtonContent, and DetailSectionActionRow
 * places it inside filled buttons.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable

internal class DetailSectionButtonContent(private val action: CardAction) {
    @Composable
    operator fun invoke() {
      ButtonContent(
        busy = false,
        label = action.label,
        icon = action.icon
      )
    }
}
