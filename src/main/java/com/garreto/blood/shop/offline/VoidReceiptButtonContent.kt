/*
 * Labels a button row with Void receipt text drawn in the error color of the given color scheme.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.garreto.blood.core.tr

@Composable
internal fun RowScope.VoidReceiptButtonContent(cs: ColorScheme) {
    Text(
        tr("Void receipt", "রসিদ বাতিল"),
        color = cs.error
    )
}
