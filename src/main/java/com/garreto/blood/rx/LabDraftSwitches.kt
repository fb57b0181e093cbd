/*
 * Shows two switches bound to the "open" and "home" flags of a draft; toggling one stores
 * draft.flag(key, on) as the new state value.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.SheetSwitch

@Composable
internal fun LabDraftSwitches(
    draft: ListDraft,
    state: MutableState<ListDraft>,
) {
    Column(verticalArrangement = Arrangement.Top) {
        // Keying remember on draft rebuilds the handler whenever draft changes; without the key
        // the lambda would keep the first draft, and each toggle would start from stale values.
        SheetSwitch(
            tr("Open now", "এখন খোলা"),
            draft.on("open"),
            "sw_open_now",
            onChange = remember(draft) { { on: Boolean -> state.value = draft.flag("open", on) } })
        SheetSwitch(
            ListingText.homeSample(),
            draft.on("home"),
            "sw_home",
            onChange = remember(
                draft
            ) { { on: Boolean -> state.value = draft.flag("home", on) } })
    }
}
