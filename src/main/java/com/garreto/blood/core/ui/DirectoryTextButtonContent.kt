/*
 * Renders the same content as DirectorySecondaryTextButton: the secondary action's label and icon
 * passed to ButtonContent with false.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.DirectoryTextButtonContent(secondary: CardAction) {
    ButtonContent(false, secondary.label, secondary.icon)
}
