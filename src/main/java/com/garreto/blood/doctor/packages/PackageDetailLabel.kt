/*
 * Draws one labelled count. The label uses the shared muted style, and num(n) formats the count as
 * bold text at headline size.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.num

/** A labelled count: muted label over a large bold number. */
@Composable
internal fun ColumnScope.Lbl(label: String, n: Int) {
    Muted(label)
    // The headlineSmall style is copied with only its font size set to 24 sp, so the theme's other
    // text settings still apply.
    Text(
        num(n),
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.headlineSmall.copy(fontSize = 24.sp),
    )
}
