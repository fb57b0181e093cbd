/*
 * Draws a 20 dp icon centered in a Box and tinted with the scheme's onPrimaryContainer color. It
 * shows a video icon for an online chamber and a hospital icon for any other chamber.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.doctor.Chamber

internal class ChamberPickerIcon(
    private val chamber: Chamber,
    private val scheme: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        Box(contentAlignment = Alignment.Center) {
            AppIcon(
                if (chamber.online) R.drawable.ic_online_video else R.drawable.ic_local_hospital,
                null,
                Modifier.size(20.dp),
                scheme.onPrimaryContainer,
            )
        }
    }
}
