/*
 * Shows a heading, the trend text that WeightRules.trend builds from the book's items, and a
 * WeightChart when WeightRules.charted yields enough points. All content comes from the one
 * WeightBook passed in.
 */
package com.garreto.blood.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight

// The weight-trend card: a heading, the trend summary and, given enough
// points, a chart.
internal class WeightTrendCard(private val book: WeightBook) {

    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Text(
            text = WeightText.trendTitle(),
            modifier = Modifier.semantics { heading() },
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
        )

        val trend = WeightRules.trend(book.items)
        Text(
            text = trend,
            modifier = Modifier.testTag("weight_trend"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )

        // Only chart when two or more points can be drawn.
        val charted = WeightRules.charted(book.items)
        // The charted list only decides whether to draw; with one point or none the card ends at
        // the trend text, and the chart itself is given the full book.items.
        if (charted.size >= 2) {
            WeightChart(book.items)
        }
    }

}
