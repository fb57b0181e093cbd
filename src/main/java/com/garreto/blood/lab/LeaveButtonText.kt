/*
 * Shows the Leave label in the theme's error color inside a row, with the language chosen by tr.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr

@Composable
internal fun RowScope.LeaveButtonText(cs: ColorScheme) {
    Text(tr("Leave", "ফিরে যান"), color = cs.error)
}
