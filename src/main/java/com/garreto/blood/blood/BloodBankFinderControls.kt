/*
 * Connects the blood bank listing controls to the finder's applied filter states. Query edits
 * write straight into query, and clearing goes to clearFilters. Opening the filter sheet builds a
 * fresh ListDraft from sort, district and upazila, then adds the open, h24 and group entries that
 * BloodBankFilterSheetContent reads and edits.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.listings.ActiveFilter
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingControls
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.listings.ListingType

internal class BloodBankFinderControls(
    private val active: List<ActiveFilter>,
    private val sort: ListingSort,
    private val clearFilters: () -> Unit,
    private val query: MutableState<String>,
    private val district: MutableState<String?>,
    private val upazilaId: MutableState<Int?>,
    private val openNowOnly: MutableState<Boolean>,
    private val open24: MutableState<Boolean>,
    private val group: MutableState<String?>,
    private val draft: MutableState<ListDraft?>,
) {
    @Composable
    operator fun invoke() {
        // The listing type is fixed to BLOODBANK, and active is passed through as given rather
        // than worked out here.
        ListingControls(
            type = ListingType.BLOODBANK, query = query.value, onQuery = { query.value = it },
            active = active,
            // Seeds the filter sheet draft from the currently applied filters.
            onFilter = {
                draft.value = ListDraft(sort, district.value, upazilaId.value)
                    .flag("open", openNowOnly.value)
                    .flag("h24", open24.value)
                    .with("group", group.value)
            },
            onClear = clearFilters
        )
    }
}
