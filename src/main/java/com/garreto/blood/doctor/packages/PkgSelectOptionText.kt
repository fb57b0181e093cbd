package com.garreto.blood.doctor.packages

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** An option's label; the chosen option is shown SemiBold. */
@Composable
internal fun PkgSelectOptionText(
    t: String,
    k: Any?,
    selected: Any?,
) {
    // Keys are compared with equals, so a null key matches a null selection.
    Text(t, fontWeight = if (k == selected) FontWeight.SemiBold else null)
}
