/*
 * Draws a report title as one small, semibold title-style text from the theme.
 */
package com.garreto.blood.pharmacy

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * The parameter it is the title, shown as given.
 */
@Composable
fun ReportTitleText(it: String) {
    Text(
        text = it,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.SemiBold
    )
}
