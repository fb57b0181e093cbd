package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.garreto.blood.core.ui.BackTopBar

/** Top bar of the single-pane detail; back clears the picked row. */
@Composable
internal fun TodayPatientsTabTopBar(picked: MutableState<QueueRow?>) {
    val s = TodayText.tab()
    // Keyed on picked, so the same callback is reused while the same state object is passed.
    val onBack: () -> Unit = remember(picked) { { picked.value = null } }
    BackTopBar(s, onBack)
}
