/*
 * Renders one line of text as a padded, bold, medium-size body label, so that the paper's warnings
 * stand out from the surrounding content.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** One bold line of the paper, drawn in the error-container text colour. */
@Composable
internal fun RxPaperWarningLine(cs: ColorScheme, line: String) {
    // The colour is read from the cs argument, while the text style is read from MaterialTheme, so
    // passing a different scheme changes only the colour.
    Text(
        line,
        Modifier.padding(10.dp),
        color = cs.onErrorContainer,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodyMedium,
    )
}
