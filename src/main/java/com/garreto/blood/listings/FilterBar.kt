package com.garreto.blood.listings

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.InputChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon

/**
 * The bar over a listing: the area chip (opens the area picker), the filter button with the count
 * of filters in force, and one removable chip per active filter.
 */
@Composable
fun FilterBar(
    areaLabel: String,
    onArea: () -> Unit,
    filterCount: Int = 0,
    onFilter: (() -> Unit)? = null,
    filters: List<ActiveFilter> = emptyList(),
) {
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        Arrangement.spacedBy(8.dp), Alignment.CenterVertically,
    ) {
        AssistChip(onArea, { Text(areaLabel) }, Modifier.testTag("filter_area"),
            leadingIcon = { AppIcon(R.drawable.ic_location_on, null, Modifier.size(18.dp)) })
        if (onFilter != null) {
            AssistChip(onFilter, {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(tr("Filters", "ফিল্টার"))
                    if (filterCount > 0) FilterCountBadge(filterCount)
                }
            }, Modifier.testTag("filter_open"),
                leadingIcon = { AppIcon(R.drawable.ic_tune, null, Modifier.size(18.dp)) })
        }
        for (f in filters) {
            InputChip(true, f.onRemove, { Text(f.label) }, Modifier.testTag(f.tag ?: "filter_active"),
                trailingIcon = { AppIcon(R.drawable.ic_close, tr("Remove", "সরান"), Modifier.size(16.dp)) })
        }
    }
}
