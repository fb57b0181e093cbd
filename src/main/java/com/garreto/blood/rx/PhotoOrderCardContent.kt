/*
 * Renders the body of a photo order's card inside the caller's column, driven entirely by the
 * PhotoOrder given at construction plus the theme's color scheme. The class keeps no state of its
 * own. It forwards busy and onGot to OrderGotBox, and onSeePhoto and onWithdraw to
 * PhotoOrderActions. Which parts appear depends on the status strings "delivered", "cancelled" and
 * "expired" and on the open and contactOpen flags. The receipt link, payment button and got-it box
 * are always composed, and each child decides what to show.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.invoice.ReceiptLink
import com.garreto.blood.pay.PayRefButton

/**
 * The body content of a photo order's card: shop line + status, timestamp,
 * price/ETA/delivery note, the reason/expired treatment, the action row, the receipt link,
 * the pharmacy contact block, payment and the "got it" box.
 */
@Suppress("LambdaNamingConvention", "ParameterNaming", "FunctionName")
internal class PhotoOrderCardContent(
    private val order: PhotoOrder,
    private val busy: Boolean,
    private val onGot: (Boolean) -> Unit,
    private val scheme: ColorScheme,
    private val onSeePhoto: () -> Unit,
    private val onWithdraw: () -> Unit,
) {
    /**
     * Declared as an extension on ColumnScope, so it can only be invoked from inside a
     * Column-scoped lambda.
     */
    @Composable
    operator fun ColumnScope.invoke() {
            Column(
                Modifier.fillMaxWidth().padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The name takes weight(1f), so the status tag keeps its natural width and the
                // name fills whatever is left of the row.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(order.pharmacyName, fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                    val st = order.status
                    // Only "delivered" gets the tertiary container colors; every other status,
                    // including unrecognised ones, falls back to surfaceVariant.
                    Tag(RxNetText.orderStatus(st, "online"),
                        if (st == "delivered") scheme.tertiaryContainer else scheme.surfaceVariant,
                        if (st == "delivered") scheme.onTertiaryContainer else scheme.onSurfaceVariant)
                }
                SmallNote(Rules.formatDayDhaka(order.createdAt))
                // Blank fields become null so listOfNotNull drops them; for example, price "৳200",
                // blank eta and fee "50" join to "৳200 · Delivery: 50".
                val info = listOfNotNull(
                    order.price.ifBlank { null },
                    order.eta.ifBlank { null },
                    order.deliveryFee.ifBlank { null }
                        ?.let { tr("Delivery: $it", "ডেলিভারি: $it") },
                ).filter { it.isNotBlank() }
                // The price/ETA line appears only while the order is open and at least one of the
                // three fields is non-blank.
                if (order.open && info.isNotEmpty()) SmallNote(info.joinToString(" · "))
                // A reason is shown only for cancelled orders; for any other status it stays
                // hidden even when present.
                if (order.status == "cancelled" && order.reason.isNotBlank()) SmallNote(order.reason)
                // Expired: say so and offer the route to another pharmacy.
                val expired = order.status == "expired"
                if (expired) {
                    ExpiredLine(PhotoOrderText.expiredPharmacy())
                    // The min height keeps the action at a 48dp touch target, and the test tag
                    // lets UI tests find it.
                    SmallAction(
                        PhotoOrderText.otherPharmacy(), R.drawable.ic_local_shipping,
                        {
                            RxNav.openPharmacyOnline()
                        },
                        Modifier.heightIn(min = 48.dp).testTag("photo_other_pharmacy"),
                        true,
                    )
                }
                // Wrapping row of the order's actions.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Action buttons come from PhotoOrderActions; this class only passes the order
                    // and the two callbacks through.
                    PhotoOrderActions(order, onSeePhoto, onWithdraw)
                }
                // Called for every order whatever its status, with the order's invoiceId as is.
                ReceiptLink(order.invoiceId)
                // Shop contact: contact actions while contact is open, else the shop's phone row.
                if (order.contactOpen) ContactActions("rx_order", order.id, null,
                    order.pharmacyName, null, ContactStyle.CHIPS,
                    onChat = { openChat("rx_order", order.id) },
                )
                else ShopPhoneRow(order.pharmacyPhone)
                // Delivery payment button.
                PayRefButton(order.id, "delivery", order.deliveryClosed)
                // "Did you get it?" box.
                OrderGotBox(order.askGot, order.got, busy, onGot)
            }
        }
}
