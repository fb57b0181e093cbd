/*
 * Builds the DirectoryCard for the pharmacy at one index of the pick list, with status, stock
 * subtitle, distance, detail lines, a mode-dependent primary action and a call action. The
 * MutableState values come from the caller and are shared with it: busy marks the pharmacy being
 * sent to, ordering records an online pick, and errorMsg is passed on to send.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.CardAction
import com.garreto.blood.core.ui.CardStatus
import com.garreto.blood.core.ui.DirectoryCard
import com.garreto.blood.core.ui.callPhone
import kotlinx.coroutines.CoroutineScope

/** Card for one pharmacy in the pick list. */
@Composable
fun LazyItemScope.PharmacyPickItemContent(
    items: List<PharmOption>,
    index: Int,
    mode: String,
    scope: CoroutineScope,
    rx: Rx,
    onSent: (String) -> Unit,
    context: Context,
    busy: MutableState<String?>,
    ordering: MutableState<PharmOption?>,
    errorMsg: MutableState<String?>,
    // Hands the pick over to a pickup pharmacy, given its id and name last.
    send: (CoroutineScope, MutableState<String?>, MutableState<String?>, Rx, (String) -> Unit, String, String) -> Unit,
) {
    // index must be within items, or this throws.
    val phar = items[index]
    val paused = DeliveryText.paused(phar.closedUntil)
    val icon = if (mode == "online") R.drawable.ic_local_shipping else R.drawable.ic_storefront
    // Pause is checked first, so a paused pharmacy shows its pause text even when openNow is true.
    val status = when {
        paused != null -> CardStatus(paused, false)
        phar.openNow -> CardStatus(tr("Open", "খোলা"), true)
        else -> CardStatus(tr("Closed", "বন্ধ"), false)
    }
    // A null km leaves meta null.
    val distance = phar.km?.let { Rules.formatKm(it) }
    // For example, have 3 and total 5 give "Has 3 of 5 medicines".
    val stock = if (phar.keepsStock) {
        tr("Has ${phar.have} of ${phar.total} medicines", "${num(phar.total)}টার ${num(phar.have)}টা ওষুধ আছে")
    } else {
        tr("Stock not listed", "স্টকের তালিকা নেই")
    }
    // Lines that don't apply get "" and are dropped by the isNotBlank filter on contacts.
    // Closed-now text needs both not paused and not open, so it never appears alongside a pause
    // status.
    val lines = listOf(
        R.drawable.ic_location_on to phar.address,
        R.drawable.ic_local_shipping to (if (mode == "online") DeliveryText.delivery(phar.deliveryFee, phar.freeDeliveryOver) else ""),
        R.drawable.ic_schedule to (if (paused == null && !phar.openNow) DeliveryText.closedNow() else ""),
        R.drawable.ic_info to (if (mode == "online") phar.onlineNote else ""),
        R.drawable.ic_info to (if (phar.keepsStock && phar.missing.isNotEmpty()) tr("Missing: ", "নেই: ") + phar.missing.joinToString(", ") else ""),
        R.drawable.ic_payments to PharmEstimateText.line(phar.estimate),
    )
    // A paused pharmacy gets no order/send action.
    val action = if (paused != null) {
        null
    } else {
        // Only the card whose id matches busy shows the ellipsis; it stays clickable.
        val label = if (busy.value == phar.id) {
            "\u2026"
        } else if (mode == "online") {
            tr("Order", "অর্ডার করুন")
        } else {
            tr("Send here", "এই দোকানে দিন")
        }
        CardAction(
            label,
            if (mode == "online") R.drawable.ic_local_shipping else R.drawable.ic_send
        ) {
            if (mode == "online") {
                // Online mode sends nothing from this card; it only stores the pharmacy in
                // ordering.
                ordering.value = phar
            } else {
                send(scope, busy, errorMsg, rx, onSent, phar.id, phar.name)
            }
        }
    }
    DirectoryCard(
        title = phar.name,
        icon = icon,
        subtitle = stock,
        status = status,
        meta = distance,
        contacts = lines.filter { it.second.isNotBlank() },
        navAction = action,
        editAction = CardAction(tr("Call", "ফোন"), R.drawable.ic_call) {
            // The call action is added even for paused pharmacies.
            callPhone(context, phar.phone)
        }
    )
}
