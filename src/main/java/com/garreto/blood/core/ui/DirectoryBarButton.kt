/*
 * Renders a card's main action as bar button text from its label and icon.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DirectoryBarButton(cardMain: CardAction) {
    BarButtonText(cardMain.label, cardMain.icon)
}
