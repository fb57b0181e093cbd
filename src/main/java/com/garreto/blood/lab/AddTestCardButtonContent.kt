/*
 * Shows add-button content whose label quotes the given test name, giving tr an English text and
 * an alternative text, both built from label, with the ic_add icon.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.tr

@Composable
internal fun RowScope.AddTestCardButtonContent(label: String) {
    val englishText = "Add \"$label\""
    ButtonContent(
        false,
        tr(englishText, "\"$label\" \u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8"),
        R.drawable.ic_add,
    )
}
