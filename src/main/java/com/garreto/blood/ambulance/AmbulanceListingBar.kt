/*
 * Shows the shared listing controls for ambulances: search text goes straight into query, and
 * clearing uses the supplied callback. The filter button changes no filters itself. It builds a
 * ListDraft from the current sort, district, upazila and the two ambulance-only filters and puts
 * it in draft, where the sheet edits it.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.listings.ActiveFilter
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingControls
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.listings.ListingType

/** Search + sort/filter bar; opening the sheet seeds the draft from the current filters. */
internal class AmbulanceListingBar(
    private val active: List<ActiveFilter>,
    private val sort: ListingSort,
    private val clearFilters: () -> Unit,
    private val query: MutableState<String>,
    private val district: MutableState<String?>,
    private val upazilaId: MutableState<Int?>,
    private val typeFilter: MutableState<String?>,
    private val availableOnly: MutableState<Boolean>,
    private val draft: MutableState<ListDraft?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ListingControls(
            type = ListingType.AMBULANCE,
            query = query.value,
            onQuery = remember { { q: String -> query.value = q } },
            active = active,
            onFilter = remember(sort) {
                {
                    // Only filters that are set go into the map. A type t with availableOnly false
                    // gives {"type" to t}; no type with availableOnly true gives {"available" to
                    // "1"}.
                    draft.value = ListDraft(
                        sort, district.value, upazilaId.value,
                        listOfNotNull(
                            typeFilter.value?.let { "type" to it },
                            if (availableOnly.value) "available" to "1" else null
                        ).toMap()
                    )
                }
            },
            onClear = clearFilters
        )
    }
}
