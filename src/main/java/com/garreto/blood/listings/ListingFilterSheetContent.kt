/*
 * Lays out a listing filter sheet as a column with a fixed title, a scrolling body, a divider and
 * a fixed footer holding Clear and Apply. The body shows the caller's type-specific filters first,
 * then an area chip, then sort chips when there is a choice to make. Sort values pass through
 * SheetChoice as wire strings and are mapped back to ListingSort objects before onSort is called.
 * Each callback only reports the tap, so the caller owns the chosen sort, the area label and the
 * effect of Clear and Apply.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.OutlinedButton

@Composable
internal fun ColumnScope.ListingFilterSheetContent(
    sorts: List<ListingSort>,
    sort: ListingSort?,
    type: ListingType,
    areaLabel: String,
    onSort: (ListingSort) -> Unit,
    onArea: () -> Unit,
    onClear: () -> Unit,
    onApply: () -> Unit,
    content: @Composable () -> Unit,
) {
    // testTagsAsResourceId on this outer column lets UI tests find every tag inside the sheet by
    // its resource id.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { testTagsAsResourceId = true }
            .testTag("filter_sheet"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title sits outside the scroller so it stays in view.
        Text(
            text = ListingText.filter(),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            modifier = Modifier
                .padding(horizontal = SheetSpacing.SIDE)
                .padding(bottom = 16.dp)
                .testTag("filter_title"),
        )
        // With fill = false, a short body takes only its own height. A long body takes only what
        // the title and footer leave, and verticalScroll then scrolls within that bounded height,
        // so the footer stays visible.
        Column(
            verticalArrangement = Arrangement.spacedBy(SheetSpacing.SECTION),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                // Only the filters scroll; the title and the buttons stay put.
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = SheetSpacing.SIDE)
                // Breathing room between the last control and the fixed footer.
                .padding(bottom = SheetSpacing.SECTION)
                .testTag("filter_body"),
        ) {
            // Type-specific filters come first.
            content()
            // Area — always shown; tapping it opens the area picker.
            SheetSection(title = ListingText.area()) {
                // This chip is never shown as selected. It acts as a button that displays the
                // current area label.
                SheetChip(selected = false, label = areaLabel, onClick = onArea)
            }
            // Sort — single-select chips; only shown when the type has more
            // than one option (otherwise there's nothing to choose).
            if (sorts.size > 1) {
                // There is no "any" chip, so tapping the active sort sends null. firstOrNull then
                // finds nothing and onSort is not called, so a sort can't be cleared here. For
                // example, with sorts newest and nearest and newest active, tapping nearest calls
                // onSort(nearest) and tapping newest does nothing.
                SheetChoice(
                    title = ListingText.sortBy(),
                    options = sorts.map { it.wire },
                    selected = sort?.wire,
                    onSelect = { wire ->
                        sorts.firstOrNull { it.wire == wire }?.let(onSort)
                    },
                    label = { wire -> ListingText.sort(sorts.first { it.wire == wire }, type) },
                    testTag = "sort",
                )
            }
        }
        HorizontalDivider()
        // Clear on the left, Apply on the right as the primary. Two even-width
        // buttons, each at least 48dp tall.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = SheetSpacing.SIDE, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons use weight(1f), so they split the row width evenly after the 12dp gap.
            OutlinedButton(
                onClick = onClear,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 48.dp)
                    .testTag("filter_clear"),
            ) {
                Text(ListingText.clear())
            }
            // Apply is the filled primary button. It only calls onApply and never reads any filter
            // state itself.
            Button(
                onClick = onApply,
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 48.dp)
                    .testTag("filter_apply"),
            ) {
                Text(ListingText.apply())
            }
        }
    }
}
