/*
 * Draws a 20dp search icon tinted with the scheme's onSurfaceVariant color.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon

internal class TplPickSheetSearchIcon(
    private val cs: ColorScheme,
) : @Composable () -> Unit {
@Composable override fun invoke() {
    com.garreto.blood.core.ui.AppIcon(
        R.drawable.ic_search, null, Modifier.size(20.dp),
        tint = cs.onSurfaceVariant,
    )
}
}
