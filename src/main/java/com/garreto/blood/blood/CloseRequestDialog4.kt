/*
 * Draws the body of the dialog for closing a blood request: a row of bag choices, a "Nobody
 * donated" chip, a status line, a reopen hint and, when allowed, a checklist of open donors. The
 * bag count lives in `received` and the chosen donor ids in `donated`. Bag and chip clicks pass a
 * new count, with `donatedBefore`, `received` and `donated`, to closeRequestDialogSetReceived. The
 * checkboxes edit `donated` directly. The flags `notNeeded` and `closes` and the limit `room` come
 * from the caller and are only read here.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.DonorResponse
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import kotlin.ranges.coerceIn

/**
 * Only `received` and `donated` can change from inside. The other values are fixed for this
 * composition, so new values for them need a new instance.
 */
private class CloseRequestDialog4(
    private val notNeeded: Boolean,
    private val received: MutableIntState,
    private val donated: MutableState<Set<String>>,
    private val donatedBefore: Int,
    private val already: Int,
    private val maxBags: Int,
    private val closes: Boolean,
    private val bags: Int,
    private val open: List<DonorResponse>,
    private val room: Int,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Clearing the chip asks for `already` clamped to 1..maxBags. For example, `already` 0
        // becomes 1, and 7 with maxBags 4 becomes 4.
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) { Text(tr("How many bags did you get?", "কত ব্যাগ পেয়েছেন?"), fontWeight = FontWeight.SemiBold)
                    // Bag shapes in a horizontally scrollable row.
                    Row(
                        modifier = Modifier.horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // One bag is drawn per count from 1 to maxBags. If maxBags is below 1 the
                        // range is empty and no bags appear. Bag n shows as selected when n is at
                        // most the current count, so with `received` at 3, bags 1 to 3 are
                        // selected.
                        for (n in 1..maxBags) {
                            // Tapping bag n always asks for exactly n bags, whatever the current
                            // count. Tapping bag 2 while 4 are selected asks for 2.
                            BloodBag(
                                index = n,
                                filled = n <= received.intValue,
                                onClick = { closeRequestDialogSetReceived(donatedBefore, received, donated, n) },
                            )
                        }
                    }
                    // Toggles "nobody donated": selecting it sets the count
                    // to 0, clearing it restores the earlier count.
                    FilterChip(
                        selected = notNeeded,
                        onClick = {
                            closeRequestDialogSetReceived(donatedBefore, received, donated, if (notNeeded) already.coerceIn(1, maxBags) else 0)
                        },
                        label = { Text(tr("Nobody donated", "কেউ দেয়নি")) },
                    )
                    // `notNeeded` is tested before `closes`, so its message wins when both are
                    // true. Otherwise the remainder is bags minus received, so 2 received of 5
                    // reads "2 of 5 received" with 3 remaining.
                    Text(
                        if (notNeeded)
                            tr("The request will close. Donors who agreed will be told they don't need to come.",
                                "রিকোয়েস্ট বন্ধ হবে। রাজি ডোনারদের জানানো হবে যে আসতে হবে না।")
                        else if (closes)
                            tr("All bags received — the request will close and donors won't see it anymore.",
                                "সব ব্যাগ পেয়েছেন — রিকোয়েস্ট বন্ধ হবে, ডোনাররা আর দেখবেন না।")
                        else
                            tr(num(received.intValue) + " of " + num(bags) + " received. The request stays open for the remaining " + num(bags - received.intValue) + ".",
                                num(bags) + " ব্যাগের " + num(received.intValue) + "টা পেয়েছেন। বাকি " + num(bags - received.intValue) + "টার জন্য রিকোয়েস্ট চালু থাকবে।"),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The reopen hint depends only on `closes`, so with `notNeeded` alone it is
                    // not shown.
                    if (closes) Text(
                        tr("If it's a mistake, you can open it again within 1 hour.",
                            "ভুল হলে ১ ঘণ্টার মধ্যে আবার খুলতে পারবেন।"),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Pick which of the open donors actually donated;
                    // at most `room` can be picked.
                    if (!notNeeded && open.isNotEmpty()) {
                        // The checklist appears only when `notNeeded` is false and at least one
                        // donor is open. The header shows `room` as the limit on picks.
                        Text(
                            tr("Who donated? (up to ${num(room)})", "কে কে রক্ত দিয়েছেন? (${num(room)} জন পর্যন্ত)"),
                           fontWeight = FontWeight.SemiBold,
                        )
                        // `picked` is read from `donated` on every recomposition, so a change to
                        // the set redraws every row.
                        open.forEach { d ->
                            val picked = d.donorUid in donated.value
                            Row(verticalAlignment = Alignment.CenterVertically) {
                               // Each change assigns a new set instead of editing the old one, so
                               // the state sees a new value. Adding an id already in the set
                               // leaves it unchanged.
                               Checkbox(
                                    checked = picked,
                                    // Once `room` donors are picked, only
                                    // the picked ones stay toggleable.
                                    enabled = picked || donated.value.size < room,
                                    onCheckedChange = { on ->
                                        donated.value = if (on) donated.value + d.donorUid
                                                        else donated.value - d.donorUid
                                    },
                                )
                                // The label shows name and blood group, with a confirmed tag only
                                // for confirmed donors.
                                Text(
                                    d.donorName + " (" + d.donorGroup + ")" +
                                        if (d.confirmed) tr(" · confirmed", " · নিশ্চিত") else "",
                                )
                            }
                        }
                    }
        }
    }
}

/** Sets the bags received; the donors picked are cut to the room the new count leaves. */
private fun closeRequestDialogSetReceived(donatedBefore: Int, received: MutableIntState, donated: MutableState<Set<String>>, n: Int) {
    received.intValue = n
    val room = (n - donatedBefore).coerceAtLeast(0)
    if (donated.value.size > room) donated.value = donated.value.take(room).toSet()
}
