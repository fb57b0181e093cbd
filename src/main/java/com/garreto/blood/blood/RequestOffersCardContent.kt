/*
 * Renders one bank offer as a card: the bank's name and kind, its reply and how long ago it came,
 * its location and opening hours, and then the contact buttons. Blank address parts and blank hour
 * parts are dropped before joining, so missing data leaves no stray separators. Tapping the phone
 * button records the call in the background and dials straight away without waiting for that
 * record.
 */
package com.garreto.blood.blood

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.Weekdays
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun ColumnScope.RequestOffersCardContent(offer: BankOffer, scope: CoroutineScope, ctx: Context) {
    // Bank details for one offer.
    Column(Modifier.padding(12.dp), Arrangement.spacedBy(4.dp), Alignment.Start) {
        Text(offer.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        SmallNote(BloodBankInfo.kind(offer.kind))
        Text(
            "${OfferText.says(offer.answered)} · ${timeAgo(offer.answeredAt)}", fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium
        )
        // Where the bank is and when it is open.
        listOf(offer.address, Areas.label(offer.district, offer.upazilaId)).filter { it.isNotBlank() }
            .joinToString(", ").ifBlank { null }?.let { SmallNote(it) }
        // The 24-hour flag takes priority over listed times. With neither, hours is empty, and the
        // filter below drops it.
        val hours = when {
            offer.open24 -> tr("Open 24 hours", "২৪ ঘণ্টা খোলা")
            offer.openAt.isNotBlank() -> "${Weekdays.time(offer.openAt)} – ${Weekdays.time(offer.closeAt)}"
            else -> ""
        }
        // If both parts are blank, this still renders an empty SmallNote, whereas the location
        // line above is skipped when it is blank.
        SmallNote(listOf(hours, OfferText.openNow(offer.openNow)).filter { it.isNotBlank() }.joinToString(" · "))
        ContactActions(
            "bloodbank", offer.bankId,
            name = offer.name,
            phone = offer.phone,
            style = ContactStyle.ROW,
            onPhone = {
                scope.launch {
                    // Failures are ignored; only a real cancellation propagates.
                    try {
                        BloodBanks.called(offer.bankId)
                    } catch (e: Throwable) {
                        // A timeout is swallowed like any other error, so it neither cancels the
                        // scope nor stops the dialing.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    }
                }; callPhone(ctx, offer.phone)
            }
        )
    }
}
