package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.chat.openChat
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.invoice.ReceiptLink
import com.garreto.blood.pay.PayRefButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Card content of the prescription activity section: medicines bought,
// what shops dispensed, the pharmacy orders and the "at the shop" action.
class RxActivitySection6(
    private val activity: RxActivity,
    private val rx: Rx,
    private val scheme: ColorScheme,
    private val scope: CoroutineScope,
    private val withdrawing: MutableState<RxOrder?>,
    private val canPharmacy: Boolean,
    private val againOrder: MutableState<RxOrder?>,
    private val gotBusy: MutableState<String?>,
    private val errorMsg: MutableState<String?>,
    private val reload: MutableIntState,
    private val sendChoice: MutableState<Boolean>,
) {
@Composable
    fun ColumnScope.Content() {
    // ── Medicines bought: each medicine with its bought state
    Column(
    modifier = Modifier.fillMaxWidth().padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalAlignment = Alignment.Start,
    ) {
    Text(
    tr("Medicines bought", "ওষুধ কেনা"),
    fontWeight = FontWeight.SemiBold,
    style = MaterialTheme.typography.titleMedium,
    )
    activity.meds.forEach { m ->
    Row(verticalAlignment = Alignment.CenterVertically) {
    Text(
    m.name,
    modifier = Modifier.weight(1f),
    style = MaterialTheme.typography.bodyLarge,
    )
    // A bought medicine gets the tertiary colours, others the neutral ones.
    Tag(
    m.boughtText,
    if (m.done) scheme.tertiaryContainer else scheme.surfaceVariant,
    if (m.done) scheme.onTertiaryContainer else scheme.onSurfaceVariant,
    )
    }
    }
    // what each shop gave per medicine; a line that differs from
    // the prescription is shown bold in the error colour
    activity.dispensed.forEach { d ->
    SmallNote("${d.name} · ${Rules.formatDayDhaka(d.at)}")
    // Each entry pairs a medicine index with what was given. The name comes from the activity's
    // medicine with that index, else from the prescription at that position, else is empty.
    d.given.forEach { (i, g) ->
    val orig = activity.meds.firstOrNull { it.i == i }?.name
    ?: rx.medicines.getOrNull(i)?.name.orEmpty()
    Text(
    DispenseText.givenLine(g, orig),
    style = MaterialTheme.typography.bodySmall,
    color = if (g.differs != null) scheme.error
    else scheme.onSurfaceVariant,
    fontWeight = if (g.differs != null) FontWeight.Bold else null,
    modifier = Modifier.testTag("rx_given"),
    )
    }
    }
    activity.orders.forEach { o ->
    // pharmacy + status, plus the reason when one is given
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
    // Any mode other than "online" gets the shop icon. The reason is added in brackets only when
    // it is not blank.
    IconLine(
    if (o.mode == "online") R.drawable.ic_local_shipping
    else R.drawable.ic_storefront,
    "${o.pharmacyName} — ${RxNetText.orderStatus(o.status, o.mode)}" +
    if (o.reason.isNotBlank()) " (${o.reason})" else "",
    )
    // price, time and delivery fee — only on open orders
    val fees = listOf(
    o.price,
    o.eta,
    o.deliveryFee.takeIf { it.isNotBlank() }?.let {
    // The label is added only to a non-blank fee; a blank fee becomes empty and is filtered out.
    tr("Delivery: $it", "ডেলিভারি: $it")
    }.orEmpty(),
    ).filter { it.isNotBlank() }
    // Blank parts are dropped, so a price of "250", no time and a fee of "40" show as "250 ·
    // Delivery: 40". Nothing shows when all three are blank.
    if (o.open && fees.isNotEmpty()) {
    SmallNote(fees.joinToString(" · "))
    }
    if (o.missed.isNotEmpty()) {
    SmallNote(
    tr("Didn't have: ", "ছিল না: ") +
    o.missed.joinToString(", "),
    )
    }
    if (o.status == "expired") {
    ExpiredLine(PhotoOrderText.expiredPharmacy())
    }
    // an order still sent, ready or accepted can be taken back
    if (o.status in setOf("sent", "ready", "accepted")) {
    SmallAction(
    tr("Take back", "ফিরিয়ে নিন"),
    R.drawable.ic_close,
    { withdrawing.value = o },
    )
    } else if (againOf(canPharmacy, o) != null) {
    SmallAction(
    RxAgain.button(),
    R.drawable.ic_refresh,
    { againOrder.value = o },
    Modifier.testTag("rx_again"),
    true,
    )
    }
    ReceiptLink(o.invoiceId)
    // open for contact: chat and call chips; otherwise the shop's phone
    if (o.contactOpen) {
    ContactActions(
    ctx = "rx_order",
    refId = o.id,
    name = o.pharmacyName,
    style = ContactStyle.CHIPS,
    onChat = { openChat("rx_order", o.id) },
    )
    } else {
    ShopPhoneRow(o.pharmacyPhone)
    }
    // Delivery payment applies only to online orders.
    if (o.mode == "online") {
    PayRefButton(o.id, "delivery", o.deliveryClosed)
    }
    val asked = o.askGot
    val got = o.got
    // Busy only for the order whose id is held in gotBusy, so other orders' boxes stay usable
    // during the save.
    OrderGotBox(
    askGot = asked,
    got = got,
    busy = gotBusy.value == o.id,
    onChoose = { v ->
    scope.launch { gotOrder(o, gotBusy, errorMsg, v, reload) }
    },
    )
    }
    }
    // while some medicine is still not bought, offer sending the
    // prescription to a shop
    if (!rx.cancelled && activity.meds.any { !it.done }) {
    // Only opens the send choice; the sending itself happens elsewhere.
    OutlinedButton(
    onClick = { sendChoice.value = true },
    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
    shape = RoundedCornerShape(12.dp),
    ) { SendChoiceLabel() }
    SmallNote(
    tr(
    "At the shop: send the prescription to it in the app, or show the QR. They note what they give; get the rest from another shop.",
    "দোকানে গিয়ে: অ্যাপে সেই দোকানে পাঠান, অথবা QR দেখান। যতটা দেবে লিখে রাখবে; বাকিটা অন্য দোকান থেকে নিন।",
    ),
    )
    }
    }
}
}
