/*
 * Shows the contact part of an agreed home-visit booking inside a column: an address row, a phone
 * row, contact buttons and, under a divider, the patient's note. The address, phone and note rows
 * appear only when those booking fields are non-null. The contact buttons always show, and their
 * chat action opens the chat keyed by "home_visit" and the booking id.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.garreto.blood.calls.ContactActions
import com.garreto.blood.calls.ContactStyle
import com.garreto.blood.chat.openChat
import com.garreto.blood.core.data.Districts
import com.garreto.blood.work.phoneText

class HomeAgreedDetail2(private val booking: HomeBooking) {

    private fun openHomeVisitChat(booking: HomeBooking) {
        openChat("home_visit", booking.id)
    }

    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The district label is added only when an address exists, and blank parts are dropped
        // before joining; for example, an address of "Road 5" with a blank district label shows
        // just "Road 5".
        booking.address?.let { addr ->
            HomeField(
                HomeBookText.address(),
                listOf(addr, Districts.label(booking.district)).filter { !it.isBlank() }
                    .joinToString(", "),
                tag = "home_address_seen",
            )
        }
        booking.phone?.let { ph -> HomeField(HomeBookText.phone(), phoneText(ph)) }
        // The chat lambda is remembered per booking, so ContactActions gets the same instance
        // across recompositions until the booking changes.
        ContactActions(
            ctx = "home_visit",
            refId = booking.id,
            name = booking.patientName,
            phone = booking.phone,
            style = ContactStyle.HALVES,
            modifier = Modifier.fillMaxWidth(),
            onChat = remember(booking) {
                {
                    openHomeVisitChat(booking)
                }
            },
        )
        // The divider belongs to the note block, so it is drawn only when a note is present.
        booking.note?.let {
            HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
            HomeField(HomeBookText.patientNote(), it)
        }
    }
}
