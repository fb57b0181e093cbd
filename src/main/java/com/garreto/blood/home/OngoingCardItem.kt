/*
 * Draws one ongoing-request card in the list and routes a tap on it by the request's kind.
 */
package com.garreto.blood.home

import androidx.compose.runtime.Composable
import com.garreto.blood.ambulance.AmbReqNav
import com.garreto.blood.rx.RxNav

/** One ongoing-request card for the lazy list; tapping it opens the relevant screen. */
@Composable
internal fun OngoingCardItem(
    ongoing: OngoingState,
    onOpenMyRequest: (String) -> Unit,
    onOpenAppointments: () -> Unit
) {
    // "blood" passes the id to the callback, "ambulance" sets AmbReqNav.open, and "medicine" opens
    // rxId only when there is no photo and rxId is non-blank, otherwise the photo by id; any other
    // kind opens appointments.
    OngoingCard(ongoing) { x ->
        when (x.kind) {
            "blood" -> onOpenMyRequest(x.id)
            "ambulance" -> AmbReqNav.open.value = x.id
            "medicine" -> if (!x.photo && x.rxId.isNotBlank()) RxNav.openRx(x.rxId, true)
                else RxNav.openPhoto(x.id)
            else -> onOpenAppointments()
        }
    }
}
