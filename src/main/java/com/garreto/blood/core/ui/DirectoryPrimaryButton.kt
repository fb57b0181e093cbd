/*
 * Fills a row with a card's primary action label and icon via ButtonContent, with its first flag
 * false.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DirectoryPrimaryButton(primary: CardAction) {
    ButtonContent(false, primary.label, primary.icon)
}
