/*
 * Renders one prescription row: the Rx at the given index gets a clickable card, and the shared
 * lab list, filtered by matching rxId, appears beneath it only when the filter leaves at least one
 * lab.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

// One prescription row with the lab reports attached to it.
@Composable
internal fun LazyItemScope.DoctorPatientsItemContent(
    items: List<Rx>,
    index: Int,
    labsState: MutableState<List<DoctorLab>>,
    onOpen: (Rx) -> Unit
) {
    val rx = items[index]
    val labs = labsState.value.filter { it.rxId == rx.id }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Remembered on onOpen and rx, so the click action is rebuilt only when either of them
        // changes.
        val openAction = remember(onOpen, rx) { RxOpenAction(onOpen, rx) }
        RxListCard(rx, true, openAction)
        if (!labs.isEmpty()) {
            DoctorLabsCard(labs)
        }
    }
}
