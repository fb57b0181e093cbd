/*
 * Lays out the send-to-shop dialog body as one column whose rows depend on the states passed in. A
 * non-null option adds the estimate lines and the paused and shut lines. A null paused lets the
 * send row appear; tapping it launches sendToPharmacy in the given scope, and a spinner shows
 * while busy is true. Once online is known, a non-null opt adds a delivery row whose tap only
 * stores that option in ordering. Error text from a send lands in error and is drawn last.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.pharmacy.Pharmacy

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Body of the "send to a shop" dialog: the estimate lines, the send row,
 * the delivery-order row and any error.
 */
@Composable
internal fun PharmacySendDialogContent(
    rx: Rx, pharmacy: Pharmacy, option: PharmOption?, paused: String?, shut: String?,
    online: MutableState<Boolean?>, busy: MutableState<Boolean>,
    error: MutableState<String?>, scope: CoroutineScope, onSent: (String) -> Unit,
    opt: PharmOption?, cs: ColorScheme, ordering: MutableState<PharmOption?>,
) {
    Column(horizontalAlignment = Alignment.Start) {
        // The estimate block appears only for a non-null option; takeIf yields null when
        // keepsStock is false, so the elvis falls back to the info icon.
        option?.let { o ->
            IconLine(
                R.drawable.ic_check_circle.takeIf { o.keepsStock }
                    ?: R.drawable.ic_info,
                PharmEstimateText.here(o),
            )
            IconLine(
                R.drawable.ic_payments,
                PharmEstimateText.line(o.estimate),
            )
            // paused and shut are drawn only inside this block, so with a null option this column
            // shows neither line.
            ShopShutLines(paused, shut)
            Spacer(Modifier.height(4.dp))
        }
        // A non-null paused hides the send row entirely, so no send can be started from this
        // dialog while it is set.
        if (paused == null) ListItem(
            headlineContent = {
                Text(
                    tr("Send to the shop", "দোকানে পাঠান"),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.titleMedium,
                )
            },
            leadingContent = {
                Icon(
                    painterResource(R.drawable.ic_send),
                    null, tint = cs.primary, modifier = Modifier.size(28.dp),
                )
            },
            trailingContent = when {
                // The trailing slot holds a spinner only while busy is true; null leaves it empty.
                busy.value -> {
                    {
                        CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                    }
                }

                else -> null
            },
            modifier = Modifier.clickable(enabled = !busy.value) {
                // Taps are ignored while busy is true. busy is raised inside the launched
                // coroutine, and the send runs in the caller's scope.
                scope.launch { sendToPharmacy(busy, error, rx, pharmacy, onSent) }
            },
            colors = ListItemDefaults.colors(containerColor = Color.Transparent),
        )
        // A null online means the shop check is still pending, so a note takes the delivery row's
        // place. Once online is true or false, the row depends only on opt being non-null.
        if (online.value == null) {
            SmallNote(tr("Checking this shop…", "এই দোকানের হিসাব দেখা হচ্ছে…"))
        } else opt?.let { o ->
            val fee = DeliveryText.delivery(o.deliveryFee, o.freeDeliveryOver).takeIf(String::isNotBlank)
            ListItem(
                headlineContent = {
                    Text(
                        tr("Order delivery", "ডেলিভারি অর্ডার দিন"),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.titleMedium,
                    )
                },
                leadingContent = {
                    Icon(
                        painterResource(R.drawable.ic_delivery),
                        null, tint = cs.primary, modifier = Modifier.size(28.dp),
                    )
                },
                supportingContent = when {
                    fee != null -> {
                        {
                            Text(
                                fee,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }

                    else -> null
                },
                modifier = Modifier.clickable(enabled = !busy.value) {
                    // Nothing is ordered here: the tap stores the option in ordering for whatever
                    // reads that state, and it is disabled while busy is true.
                    ordering.value = o
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
        }
        // Drawn below every row. It gets null whenever no error is set, because each send attempt
        // clears error at its start.
        SendErrorCard(error.value)
    }
}
