/*
 * Draws weight entries as a padded column of rows, each pairing a day-and-month label with a
 * kilogram value. The caller passes the list already in display order, plus a shared boolean
 * state. Because that state is read during composition, flipping it recomposes the column to
 * switch between the first four entries and the full list.
 */
package com.garreto.blood.health

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Day / kilogram rows of the sharer card, separated by dividers. Shows only
 * the first four entries unless [allState] is set.
 */
internal class SharerCardRow(
    private val sorted: List<Weight>,
    private val allState: MutableState<Boolean>,
    private val colorScheme: ColorScheme,
) {
    @Composable
    operator fun invoke() {
        Column(Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) {
            // Reading allState here subscribes this composable to it. With seven entries and the
            // flag false, four rows and three dividers are drawn; take(4) on a shorter list keeps
            // all of it.
            val shown = if (!allState.value) sorted.take(4) else sorted
            shown.forEachIndexed { i, w ->
                if (i > 0) {
                    // Dividers go only between rows, so n rows get n - 1 dividers and an empty
                    // list draws nothing.
                    HorizontalDivider(thickness = 1.dp, color = colorScheme.surfaceVariant)
                }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 40.dp)
                        .testTag("nutri_weight_item"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1.0f) gives the date all leftover width, which pushes the kilogram
                    // text to the row's right edge.
                    Text(
                        WeightDates.dayMonth(w.day),
                        Modifier.weight(1.0f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        WeightText.kg(w.kg),
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
        }
    }
}
