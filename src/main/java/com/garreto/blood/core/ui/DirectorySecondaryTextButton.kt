/*
 * Fills a row with a secondary action's label and icon through ButtonContent, with its first flag
 * set to false.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DirectorySecondaryTextButton(secondary: CardAction) {
    ButtonContent(false, secondary.label, secondary.icon)
}
