/*
 * Adapts a one-argument callback taking an untyped value to typed handlers, each of which derives
 * an updated ListDraft from the captured draft and stores it in the captured state.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingSort

// Dispatches to the lambda body selected by classId.
public class PharmacyListKtExternalSyntheticLambda21(private val draft: ListDraft, private val state: MutableState<ListDraft>, private val classId: Int):  (Any?) -> Unit {
     override fun invoke(input: Any?) {
        // The companion handlers expect MutableState<ListDraft?>, so the same state object is
        // viewed as nullable through an unchecked cast.
        @Suppress("UNCHECKED_CAST")
        val nullableState = state as MutableState<ListDraft?>
        return when (classId) {
            // Each branch casts input to its handler's type; a wrong type fails, and a null input
            // fails for the Boolean branches.
            0 -> onNearbySortChosen(draft, state, input as ListingSort?)
            1 -> PharmacyListKtNearbyPharmacies11_6.onModeChosen(draft, nullableState, input as String?)
            2 -> PharmacyListKtNearbyPharmacies11_6.onOpenNowChanged(draft, nullableState, input as Boolean)
            3 -> PharmacyListKtNearbyPharmacies11_6.onOpen24Changed(draft, nullableState, input as Boolean)
            else -> PharmacyListKtNearbyPharmacies11_6.onDeliveryChanged(draft, nullableState, input as Boolean)
        }
    }
}
