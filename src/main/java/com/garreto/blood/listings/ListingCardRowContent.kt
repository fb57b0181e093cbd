/*
 * Draws the inside of a listing card's button row from the card's primary action: an optional 18
 * dp icon followed by a 6 dp gap, then the label in semibold labelLarge.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.AppIcon

// Button content of a listing card: optional icon, then the primary label on one line.
internal class ListingCardRowContent(
    private val data: ListingCardData,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // When the card has no primary action, the early return draws nothing, so the row is left
        // empty.
        val primary = data.primary ?: return
        if (primary.icon != null) {
            AppIcon(primary.icon, null, Modifier.size(18.dp))
            Spacer(Modifier.width(6.dp))
        }
        // With maxLines = 1 a long label is cut off instead of wrapping, so the row stays one line
        // tall.
        Text(
            text = primary.label,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}
