/*
 * Renders the pharmacy search and filter controls through ListingControls and turns the pending
 * filter states into a ListDraft when filters are applied. Query edits go straight into
 * queryDelegate, while district, upazila, buy mode and the three boolean filters are read only at
 * apply time. applyFilters rebuilds the draft from the sort plus those states and stores it in
 * draftDelegate, so each apply replaces any earlier draft.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.listings.ActiveFilter
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingControls
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.listings.ListingType

/**
 * Each delegate is a Compose state held by the caller; this class only reads or assigns their
 * values.
 */
internal class PharmacyListKtNearbyPharmacies4(private val active: List<ActiveFilter>, private val sort: ListingSort, private val clearFilters: () -> Unit, private val queryDelegate: MutableState<String>, private val districtDelegate: MutableState<String?>, private val upazilaIdDelegate: MutableState<Int?>, private val buyModeDelegate: MutableState<String?>, private val openNowDelegate: MutableState<Boolean>, private val open24Delegate: MutableState<Boolean>, private val deliveryDelegate: MutableState<Boolean>, private val draftDelegate: MutableState<ListDraft?>) {
    private val content: @Composable () -> Unit = {
        val type = ListingType.PHARMACY
        val query = queryDelegate.value
        val onQueryChange = remember { { q: String -> onQueryChanged(queryDelegate, q) } }
        val list = active
        val currentSort = sort
        val onApply: () -> Unit = remember(sort) {
            {
                // remember(sort) keeps this callback stable until sort changes, and the filter
                // states are read when it runs, so later edits to them are still picked up.
                applyFilters(currentSort, districtDelegate, upazilaIdDelegate, buyModeDelegate, openNowDelegate,
                        open24Delegate, deliveryDelegate, draftDelegate)
            }
        }
        ListingControls(type, query, onQueryChange, list, onApply, clearFilters)
    }

    @Composable
    operator fun invoke() = content()

    companion object {
        // Stores the typed text as is; an empty string is kept like any other value.
        fun onQueryChanged(state: MutableState<String>, it: String) {
            state.value = it
        }

        // Builds a fresh draft from the current filter states.
        private fun applyFilters(sort: ListingSort, district: MutableState<String?>, upazilaId: MutableState<Int?>,
                buyMode: MutableState<String?>, openNow: MutableState<Boolean>, open24: MutableState<Boolean>,
                delivery: MutableState<Boolean>, draft: MutableState<ListDraft?>) {
            // Example: sort S, null district and upazila, buy mode shop, open now true and the
            // others false yield ListDraft(S, null, null) with mode shop, open true, h24 false and
            // delivery false.
            draft.value = ListDraft(sort, district.value, upazilaId.value)
                    .with("mode", buyMode.value)
                    .flag("open", openNow.value)
                    .flag("h24", open24.value)
                    .flag("delivery", delivery.value)
        }
    }
}
