package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.DetailPaneHost

// Opens the prescription with the given id once, if nothing is open yet.
suspend fun openFirstPrescription(
    host: DetailPaneHost,
    listState: MutableState<List<Rx>?>,
    firstId: String,
    openState: MutableState<Rx?>,
) {
    val list = listState.value
    val first = list?.firstOrNull { it.id == firstId }
    // Does nothing if the list is still null, no row has firstId, or a prescription is already
    // open.
    if (first != null && openState.value == null) {
        host.auto = true
        openState.value = first
    }
}
