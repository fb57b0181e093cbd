/*
 * Draws the detail sheet's close icon: the ic_close drawable at a fixed 24 dp, tinted with
 * cs.onSurfaceVariant, with its contentDescription taken from tr.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr

internal class DetailSheetCloseIcon(private val cs: ColorScheme) {
    @Composable
    operator fun invoke() {
      AppIcon(
        icon = R.drawable.ic_close,
        contentDescription = tr("Close", "বন্ধ করুন"),
        modifier = Modifier.size(24.dp),
        tint = cs.onSurfaceVariant
      )
    }
}
