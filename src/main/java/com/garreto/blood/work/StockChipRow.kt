package com.garreto.blood.work

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.listings.ListingExtras

/**
 * One filter chip per stock state for the given [group].
 *
 * Tapping a chip selects that stock state for the group, or clears it if it was already
 * selected. When [countsOn], the group's count is also reset to empty and the group is
 * marked as entered by hand.
 */
@Composable
private fun FlowRowScope.StockChipRow(
    group: String,
    groupsState: MutableState<Map<String, String?>>,
    countsOn: Boolean,
    countsState: MutableState<Map<String, String>>,
    byHandState: MutableState<Set<String>>,
    busyState: MutableState<Boolean>,
) {
    for (state in ListingExtras.STOCK_STATES) {
        // A group absent from the map reads as null, so no chip starts selected. The click handler
        // captures this value, so the toggle follows the last composition.
        val selected = groupsState.value[group] == state
        FilterChip(
            selected = selected,
            onClick = {
                groupsState.value = groupsState.value + (group to if (selected) null else state)
                if (countsOn) {
                    // This stores an empty string rather than removing the key, so the group keeps
                    // a blank count entry.
                    countsState.value = countsState.value + (group to "")
                    // Adding to a set, so repeated taps leave one entry.
                    byHandState.value = byHandState.value + group
                }
            },
            label = { Text(state) },
            enabled = !busyState.value,
            modifier = Modifier.testTag("stock_${group}_$state"),
        )
    }
}
