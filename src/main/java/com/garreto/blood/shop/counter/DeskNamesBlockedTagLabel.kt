/*
 * Draws the blocked tag text with 10dp horizontal and 4dp vertical padding, coloured as
 * on-error-container from the given scheme.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun DeskNamesBlockedTagLabel(cs: ColorScheme) {
    // The colour comes from the passed scheme, while the text style still comes from
    // MaterialTheme.
    Text(
        DeskText.blockedTag(),
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = cs.onErrorContainer,
        style = MaterialTheme.typography.labelMedium,
    )
}
