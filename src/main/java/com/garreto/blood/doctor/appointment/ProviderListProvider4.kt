/*
 * Wires the doctor listing controls to provider-list state. Typing writes the query state, and
 * opening the filters seeds the draft filter and the draft sort from the applied filter and the
 * given sort.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.listings.ActiveFilter
import com.garreto.blood.listings.ListingControls
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.listings.ListingType

fun updateProviderQuery(queryState: MutableState<String>, it: String): Unit {
    queryState.value = it
}

/** Copies the applied filter and sort into the editable draft. */
fun startProviderFilterDraft(sort: ListingSort, filterState: MutableState<CareFilter>, draftState: MutableState<CareFilter?>, draftSortState: MutableState<ListingSort?>): Unit {
    // The draft is overwritten from the applied filter on every call, so any unsaved draft left
    // from an earlier opening is discarded.
    draftState.value = filterState.value
    draftSortState.value = sort
}

@Composable
internal fun ProviderListControls(
    queryState: MutableState<String>,
    active: List<ActiveFilter>,
    draftState: MutableState<CareFilter?>,
    filterState: MutableState<CareFilter>,
    draftSortState: MutableState<ListingSort?>,
    sort: ListingSort,
    clearAll: () -> Unit
) {
    val onQueryChange = remember(queryState) { { value: String -> updateProviderQuery(queryState, value) } }
    // sort is a key because the lambda captures it as a plain value; without that key, a changed
    // sort would leave the old sort going into the draft.
    val onOpenFilters = remember(draftState, filterState, draftSortState, sort) {
        { startProviderFilterDraft(sort, filterState, draftState, draftSortState) }
    }
    ListingControls(ListingType.DOCTOR, queryState.value, onQueryChange, active, onOpenFilters, clearAll)
}
