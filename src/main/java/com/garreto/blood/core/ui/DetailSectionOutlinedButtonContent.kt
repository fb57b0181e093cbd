/*
 * Supplies the non-busy ButtonContent that DetailSectionActionRow puts inside its outlined ic_call
 * buttons, using the action's label and icon.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composable

internal class DetailSectionOutlinedButtonContent(private val action: CardAction) {
    @Composable
    operator fun invoke() {
      ButtonContent(
        busy = false,
        label = action.label,
        icon = action.icon
      )
    }
}
