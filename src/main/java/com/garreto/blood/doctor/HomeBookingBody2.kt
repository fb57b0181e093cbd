/*
 * Lists a booking's details as labelled HomeField rows. The services come first, joined with " ·
 * ", then the address with its district, the phone and the note, each of these three only when it
 * is non-null.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.data.Districts
import com.garreto.blood.work.phoneText

/** The services, address, phone and note for one booking on the patient's card. */
private class HomeBookingBody2(private val booking: HomeBooking) {
    private fun serviceLabel(service: HomeBookService): CharSequence {
        // A blank custom name falls back to the label for the service code. The formatted fee is
        // then added after a space.
        val natureOfTrip = service.name.ifBlank { HomeServices.label(service.service) }
        val sar = HomeMoney.fee(service.fee)
        return "$natureOfTrip $sar"
    }

    @Composable
    fun invoke(homeCard: ColumnScope) {
        val services = booking.services
        val s = services.joinToString(" · ") { serviceLabel(it) }
        HomeField(label = HomeBookText.services(), value = s)
        val address = booking.address
        if (address != null) {
            // Blank parts are dropped so that no stray comma appears. For example, a blank
            // district label leaves just the address.
            val list = listOf(
                address,
                Districts.label(booking.district)
            ).filter { it.isNotBlank() }
            HomeField(label = HomeBookText.address(), value = list.joinToString(", "))
        }
        val phone = booking.phone
        // The phone is shown through phoneText, not as the raw string.
        if (phone != null) HomeField(label = HomeBookText.phone(), value = phone.phoneText())
        val note = booking.note
        if (note != null) HomeField(label = HomeBookText.note(), value = note)
    }
}
