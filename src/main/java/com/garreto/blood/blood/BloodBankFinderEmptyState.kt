/*
 * Picks which empty message the blood bank finder shows, checking the cases in a fixed order so
 * only one can appear. After a failed load it shows nothing; with no district set it shows an area
 * prompt; when filters are active it shows a no-match notice; otherwise it shows an empty-area
 * message with a change-area action, a help hint and a blood request action.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.listings.ListingEmpty
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.ListingType

internal class BloodBankFinderEmptyState(
    private val filtered: Boolean,
    private val clear: () -> Unit,
    private val onNewRequest: () -> Unit,
    private val loadFailed: MutableState<Boolean>,
    private val district: MutableState<String?>,
    private val showArea: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // A failed load is left to BloodBankFinderStatus, which offers the retry.
        if (loadFailed.value) return
        if (district.value == null) {
            ListingEmpty(
                ListingText.chooseAreaLine(),
                ListingText.chooseArea(),
                { showArea.value = true },
                icon = R.drawable.ic_bloodtype
            )
            return
        }
        if (filtered) {
            ListingEmpty(ListingText.noMatch(), ListingText.clear(), clear)
            return
        }
        ListingEmpty(
            ListingText.emptyLine(ListingType.BLOODBANK), ListingText.changeArea(),
            { showArea.value = true }, icon = R.drawable.ic_bloodtype,
            hint = ListingText.emptyBankHelp(), request = ListingText.requestBlood() to onNewRequest
        )
    }
}
