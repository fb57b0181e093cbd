/*
 * Picks which empty-state card the Pharmacies list shows by reading state holders passed in by the
 * caller and checking them in a fixed priority order. Area prompts come first, then a no-match
 * card, then an online-delivery message, then a generic empty card that offers to change area.
 * Actions that open the area picker set showArea to true, and the no-match and no-delivery cards
 * call the supplied clear callback.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.listings.ListingEmpty
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.ListingType

/** Empty/guide card for the Pharmacies tab list content. */
internal class NearbyPharmaciesEmptyContent(
    private val clear: () -> Unit,
    private val loadFailed: MutableState<Boolean>,
    private val district: MutableState<String?>,
    private val showArea: MutableState<Boolean>,
    private val needArea: MutableState<Boolean>,
    private val query: MutableState<String>,
    private val openNow: MutableState<Boolean>,
    private val open24: MutableState<Boolean>,
    private val delivery: MutableState<Boolean>,
    private val buyMode: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading each value at the top subscribes this composable to those states, so a change to
        // any of them recomposes the card.
        val loadFailedV = loadFailed.value
        val districtV = district.value
        val queryV = query.value
        val openNowV = openNow.value
        val open24V = open24.value
        val deliveryV = delivery.value
        val buyModeV = buyMode.value
        // A load failure renders nothing here. Example: with district set, needArea false, a blank
        // query, every toggle off and buyMode "online", the chain falls through to the no-delivery
        // card.
        if (loadFailedV) { }
        else if (districtV == null) ListingEmpty(ListingText.chooseAreaLine(), ListingText.chooseArea(), remember { { showArea.value = true } }, R.drawable.ic_storefront)
        else if (needArea.value) ListingEmpty(tr("Choose your upazila to see shops that deliver to you.", "আপনার এখানে পৌঁছে দেয় এমন দোকান দেখতে উপজেলা বেছে নিন।"), ListingText.chooseArea(), remember { { showArea.value = true } }, R.drawable.ic_local_shipping)
        else if (queryV.isNotBlank() || openNowV || open24V || deliveryV || buyModeV == "shop") ListingEmpty(ListingText.noMatch(), ListingText.clear(), clear)
        else if (buyModeV == "online") ListingEmpty(tr("No pharmacy delivers to your area yet", "আপনার এলাকায় এখনো কোনো ফার্মেসি অনলাইনে ডেলিভারি দেয় না"), ListingText.clear(), clear, R.drawable.ic_local_shipping)
        else ListingEmpty(ListingText.emptyLine(ListingType.PHARMACY), ListingText.changeArea(), remember { { showArea.value = true } }, R.drawable.ic_storefront)
    }
}
