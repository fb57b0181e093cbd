/*
 * Renders the blood bank filter sheet body: a blood group choice plus open-now and 24-hour
 * switches, with section spacing between them. Each control reads its value from the draft passed
 * in and, on change, stores a new draft derived from that one in draftState, so the caller must
 * rebuild this with the latest draft or an earlier edit would be dropped.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garreto.blood.core.tr
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.SheetChoice
import com.garreto.blood.listings.SheetSpacing
import com.garreto.blood.listings.SheetSwitch

internal class BloodBankFilterSheetContent(
    private val draft: ListDraft,
    private val draftState: MutableState<ListDraft?>,
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(SheetSpacing.SECTION),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier,
        ) {
            // The keys group, open and h24 must match the ones BloodBankFinderControls seeds, or
            // the sheet would open without the applied values.
            SheetChoice(ListingText.bloodGroup(), ListingExtras.GROUPS, draft.get("group"), { it }, tr("All", "সব"), "group") {
                draftState.value = draft.with("group", it)
            }
            SheetSwitch(tr("Open now", "এখন খোলা"), draft.on("open"), "sw_open_now") {
                draftState.value = draft.flag("open", it)
            }
            SheetSwitch(ListingText.hours24(), draft.on("h24"), "sw_24h") {
                draftState.value = draft.flag("h24", it)
            }
        }
    }
}
