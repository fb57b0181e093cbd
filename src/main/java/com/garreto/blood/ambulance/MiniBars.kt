/*
 * Draws a compact bar chart from a list of integers. The largest value is printed above a 72 dp
 * row of equal-width bars that grow from the bottom. A second row with the same weights and
 * spacing carries sparse labels, so each label sits under its bar. Which bars get labels depends
 * on whether the values are hours, a short span of days or a longer one.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num

/**
 * A small bar chart: one bar per value, scaled to the largest. [hours] marks the 24 hours of a
 * day; otherwise [days] names the bars, labelled at both ends (every bar for a week or less).
 */
@Composable
fun MiniBars(
    values: List<Int>,
    hours: Boolean = false,
    days: List<String> = emptyList(),
    period: String? = null,
) {
    // An empty list draws nothing; max() would throw on it.
    if (values.isEmpty()) return
    // The scale never drops below 1, so all-zero or all-negative data cannot divide by zero; for
    // example, [0, 0] gives top 1.
    val top = values.max().coerceAtLeast(1)
    val cs = MaterialTheme.colorScheme
    val label: (Int) -> String? = { i ->
        when {
            // Hours label every sixth bar: 0, 6, 12 and 18.
            hours -> if (i % 6 == 0) num("$i") else null
            // For seven bars or fewer, or a "7d" period, every bar shows the last two characters
            // of its day string.
            days.size <= 7 || period == "7d" -> days.getOrNull(i)?.takeLast(2)
            // Longer spans label only the first and last bars, with the last five characters of
            // their day strings.
            i == 0 || i == values.lastIndex -> days.getOrNull(i)?.takeLast(5)
            else -> null
        }
    }
    // Screen readers get the raw values joined by spaces.
    Column(Modifier.fillMaxWidth().testTag("mini_bars").semantics { contentDescription = values.joinToString(" ") }) {
        Text(num("$top"), style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant)
        Row(
            Modifier.fillMaxWidth().height(72.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            // Height is 0.02 plus 0.98 times the value's share of top, with negatives clamped to
            // 0. A zero bar keeps a 2% stub in the outline colour; with top 10, a value of 5 fills
            // 0.51 of the row.
            values.forEach { v ->
                Box(
                    Modifier.weight(1f).fillMaxHeight(0.02f + 0.98f * v.coerceAtLeast(0) / top)
                        .background(if (v > 0) cs.primary else cs.outlineVariant, RoundedCornerShape(2.dp)),
                )
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp)) {
            values.indices.forEach { i ->
                Box(Modifier.weight(1f)) {
                    // A single line without soft wrap keeps a long label from growing the label
                    // row or spilling into the next cell.
                    label(i)?.let { Text(it, style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant, maxLines = 1, softWrap = false) }
                }
            }
        }
    }
}
