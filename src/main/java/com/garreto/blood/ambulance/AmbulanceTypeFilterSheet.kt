/*
 * Adds the ambulance-only rows to the filter sheet. Each change writes a new draft built from the
 * snapshot d, so d must be the draft's current value for edits to build on each other.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.SheetChoice
import com.garreto.blood.listings.SheetSwitch

/** The ambulance-only filter fields: type + the availability switch. */
private class AmbulanceTypeFilterSheet(
    private val d: ListDraft,
    private val draft: MutableState<ListDraft>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reads and writes the same "type" key that AmbulanceListingBar seeds.
        SheetChoice(tr("Type", "ধরন"), AmbulanceTypes.ALL, d["type"], AmbulanceTypes::label, tr("All", "সব"), "type") {
            draft.value = d.with("type", it)
        }
        // The switch uses the "available" key, also seeded by the bar.
        SheetSwitch(ListingText.available(), d.on("available"), "sw_available") {
            draft.value = d.flag("available", it)
        }
    }
}
