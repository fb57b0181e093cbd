/*
 * Renders one patient tab label, shown in semibold when selected, with fixed padding and a 13sp
 * bodySmall style.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** @param on 选中档：加粗 @param label 档名. */
@Composable
internal fun PatientTabsRowLabel(
    on: Boolean,
    label: String,
) {
    val style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp)
    val weightSelected = FontWeight.SemiBold
    // A null weight lets the style's own weight apply, so unselected labels keep bodySmall's
    // default.
    val weight = if (on) weightSelected else null
    Text(label, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp), fontWeight = weight, style = style)
}
