/*
 * Draws the 20 dp overflow icon, tinted with the scheme's onSurfaceVariant colour, with a
 * localised More description.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr

@Composable
internal fun DirectoryMoreIcon(cs: ColorScheme) {
    AppIcon(R.drawable.ic_more_vert, tr("More", "আরও"), Modifier.size(20.dp), cs.onSurfaceVariant)
}
