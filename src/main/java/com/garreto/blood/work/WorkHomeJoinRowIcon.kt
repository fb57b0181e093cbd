/*
 * Draws one icon tinted with the scheme's onPrimaryContainer color, passing null as AppIcon's
 * second argument; padding comes before size, so the 22 dp icon sits in a 38 dp footprint.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.AppIcon

@Composable
internal fun JoinRowIcon(
    icon: Int,
    cs: ColorScheme
) {
    AppIcon(icon,null,modifier = Modifier.padding(8.dp).size(22.dp),
        tint = cs.onPrimaryContainer)
}
