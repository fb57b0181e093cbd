/*
 * Draws the provider header of a booking card: a row with a 44dp letter avatar beside the
 * provider's name and a profession label. When the booking's status is "accepted", a full-width
 * ContactActions bar goes under the row. That bar gets the booking id, the provider uid, name and
 * phone, the "home_visit" context and a chat callback.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.chat.openChat

/** Provider header of a booking card; contact actions are shown once the booking is accepted. */
private class HomeBookingBody1(private val booking: HomeBooking) {
    @Composable
    fun invoke(homeCard: ColumnScope) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            LetterAvatar(name = booking.providerName, size = 44.dp, photo = booking.photo)
            // The 12dp gap keeps the avatar apart from the name and profession column.
            Spacer(Modifier.width(12.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(booking.providerName, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                Text(
                    text = HomeBookText.profession(booking.providerType),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp
                )
            }
        }
        // The match is exact and case-sensitive, so any other status, "Accepted" included, shows
        // only the header row.
        if (booking.status == "accepted") {
            val id = booking.id
            // A blank uid becomes null, so ContactActions gets no peer instead of an empty one.
            val providerUid = booking.providerUid.ifBlank { null }
            val providerName = booking.providerName
            val providerPhone = booking.providerPhone
            // Keyed on booking, the callback is rebuilt only when the booking changes, so
            // recompositions with the same booking reuse one lambda.
            val onChat = remember(
                booking
            ) {
                {
                    // Reads the booking fields at tap time and applies the same blank-to-null rule
                    // to the uid. It uses the same "home_visit" context as the ctx passed below.
                    openChat("home_visit", booking.id, booking.providerUid.ifBlank { null })
                }
            }
            ContactActions(
                ctx = "home_visit",
                refId = id,
                peerUid = providerUid,
                name = providerName,
                phone = providerPhone,
                style = ContactStyle.HALVES,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                onChat = onChat
            )
        }
    }
}
