/*
 * Draws an 18 dp icon centered in a Box and tinted with the scheme's onPrimary color. It shows a
 * calendar icon when canBook is true and a call icon otherwise.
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

internal class ChamberPickerActionIcon(
    private val canBook: Boolean,
    private val scheme: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        Box(contentAlignment = Alignment.Center) {
            AppIcon(
                if (canBook) R.drawable.ic_calendar_month else R.drawable.ic_call,
                null,
                Modifier.size(18.dp),
                scheme.onPrimary,
            )
        }
    }
}
