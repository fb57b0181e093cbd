package com.garreto.blood.ambulance

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

class FacilityItemContentAlt(
    private val items: List<Any?>,
    private val onPick: (Dest?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a Facility. Any other entry, null included, throws
        // ClassCastException here.
        val f = items.get(index) as com.garreto.blood.ambulance.Facility
        // The click action is kept across recompositions until the callback or the facility changes.
        com.garreto.blood.ambulance.FacilityRow(
            f = f,
            remember(onPick, f) { PickFacilityAction2(onPick, f) }
        )
    }
}
