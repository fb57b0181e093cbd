/*
 * Draws one drawable resource id as a 20dp icon, centred in a Box and tinted with the given
 * scheme's onPrimaryContainer colour.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.AppIcon

/** The centred icon of a chamber-type option. */
private class ChamberTypeIconContent(
    private val icon: Int,
    private val scheme: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        Box(contentAlignment = Alignment.Center) {
            // The tint comes from the scheme passed in, not from MaterialTheme, so the caller
            // chooses the palette.
            AppIcon(icon, null, Modifier.size(20.dp), scheme.onPrimaryContainer)
        }
    }
}
