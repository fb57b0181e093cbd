/*
 * Draws a 20 dp icon for a card's primary action, using the stock call drawable when the action
 * has no icon, with a localised Call description.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr

@Composable
internal fun RowScope.DirectoryCallIcon(primary: CardAction) {
    AppIcon(primary.icon ?: R.drawable.ic_call, tr("Call", "ফোন"), Modifier.size(20.dp))
}
