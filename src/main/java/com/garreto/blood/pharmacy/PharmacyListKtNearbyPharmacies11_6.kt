/*
 * Draws the buy-mode choice and the open-now, 24-hours and delivery switches for a ListDraft, and
 * turns each user change into a new draft stored in draftDelegate. The captured draft d supplies
 * every displayed value. Each companion handler builds a draft with one key changed, using with
 * for the mode and flag for the booleans, and assigns that result to the state. Reads and writes
 * use the same keys, mode, open, h24 and delivery, so those strings must stay in step on both
 * sides.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.SheetChoice
import com.garreto.blood.listings.SheetSwitch

/**
 * d is the draft the controls display; draftDelegate receives each edited draft and is never read
 * here.
 */
internal class PharmacyListKtNearbyPharmacies11_6(private val d: ListDraft, private val draftDelegate: MutableState<ListDraft?>) {
    private val content: @Composable () -> Unit = {
        val label = tr("How to buy", "\u0995\u09c7\u09a8\u09be\u09b0 \u09a7\u09b0\u09a8")
        val options = listOf("shop", "online")
        val selected = d.get("mode")
        val modeLabel = remember { ::buyModeLabel }
        val allLabel = tr("All", "\u09b8\u09ac")
        val onMode = remember(d) { { m: String? -> onModeChosen(d, draftDelegate, m) } }
        SheetChoice(label, options, selected, modeLabel, allLabel, "ph-mode") { onMode(it) }
        Column {
            val openLabel = tr("Open now", "\u098f\u0996\u09a8 \u0996\u09cb\u09b2\u09be")
            // on reads the boolean stored under open, the same key onOpenNowChanged writes through
            // flag.
            val open = d.on("open")
            // remember(d) rebuilds this callback whenever d changes, so a toggle starts from the
            // current draft rather than one captured earlier.
            val onOpen = remember(d) { { on: Boolean -> onOpenNowChanged(d, draftDelegate, on) } }
            SheetSwitch(openLabel, open, "sw_open_now") { onOpen(it) }
            val hoursLabel = ListingText.hours24()
            val h24 = d.on("h24")
            val onH24 = remember(d) { { on: Boolean -> onOpen24Changed(d, draftDelegate, on) } }
            SheetSwitch(hoursLabel, h24, "sw_24h") { onH24(it) }
            val deliveryLabel = tr("Delivery", "\u09a1\u09c7\u09b2\u09bf\u09ad\u09be\u09b0\u09bf")
            val delivery = d.on("delivery")
            val onDelivery = remember(d) { { on: Boolean -> onDeliveryChanged(d, draftDelegate, on) } }
            SheetSwitch(deliveryLabel, delivery, "sw_delivery") { onDelivery(it) }
        }
    }

    /**
     * Lets callers use the instance itself as a composable call.
     */
    @Composable
    operator fun invoke() = content()

    companion object {
        // The mode value, which may be null, is written under the mode key, and the result
        // replaces the whole state value.
        fun onModeChosen(draft: ListDraft, state: MutableState<ListDraft?>, mode: String?) {
            state.value = draft.with("mode", mode)
        }

        // Each flag handler assigns the draft returned by flag for its key, leaving the other keys
        // as the captured draft holds them.
        fun onOpenNowChanged(draft: ListDraft, state: MutableState<ListDraft?>, on: Boolean) {
            state.value = draft.flag("open", on)
        }

        fun onOpen24Changed(draft: ListDraft, state: MutableState<ListDraft?>, on: Boolean) {
            state.value = draft.flag("h24", on)
        }

        fun onDeliveryChanged(draft: ListDraft, state: MutableState<ListDraft?>, on: Boolean) {
            state.value = draft.flag("delivery", on)
        }
    }
}
