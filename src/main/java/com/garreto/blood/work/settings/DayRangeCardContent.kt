/*
 * Renders one day range as a card body: a heading with the range text and an optional now tag,
 * optional hours and note lines, then edit and remove actions. DayRangeCardContent holds the
 * range, colour scheme, day ranges and callbacks, and its invoke extension on ColumnScope draws
 * them, so it can only be called inside a Column. Neither action changes anything here; each hands
 * the same range back through its callback.
 */
package com.garreto.blood.work.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.Tag

/**
 * special selects the special-hours variant, which adds the hours line and changes the edit label;
 * ranges is read only for its today value.
 */
class DayRangeCardContent(
private val special: Boolean,
private val range: DayRange,
private val scheme: ColorScheme,
private val onEdit: (DayRange) -> Unit,
private val ranges: DayRanges,
private val onRemove: (DayRange) -> Unit
) {
@Composable
operator fun ColumnScope.invoke(
) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight with fill = false lets a long range text shrink and wrap instead of
                // pushing the now tag out of the row, while short text keeps its natural width.
                Text(
                    DayRangeText.range(range.fromDay, range.toDay),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.weight(1f, fill = false),
                )
                if (range.now) {
                    Tag(
                        DayRangeText.now(),
                        scheme.primaryContainer,
                        scheme.onPrimaryContainer
                    )
                }
            }
            if (special) {
                Text(
                    DayRangeText.hoursOf(range),
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // A note that is empty or only whitespace adds no line at all.
            if (range.note.isNotBlank()) {
                Text(
                    range.note,
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                SmallAction(
                    if (special) DayRangeText.editSpecial() else DayRangeText.editDays(),
                    R.drawable.ic_edit,
                    { onEdit(range) },
                    Modifier
                        .heightIn(min = 48.dp)
                        .testTag("range_edit")
                )
                // A range whose fromDay is below ranges.today is labelled end now, any other
                // remove, yet both call the same onRemove; for example with today 10, a range from
                // day 8 shows end now and one from day 10 shows remove.
                SmallAction(
                    if (range.fromDay < ranges.today) DayRangeText.endNow()
                    else DayRangeText.remove(),
                    R.drawable.ic_close,
                    { onRemove(range) },
                    Modifier
                        .heightIn(min = 48.dp)
                        .testTag("range_remove")
                )
            }
        }
    }
}
