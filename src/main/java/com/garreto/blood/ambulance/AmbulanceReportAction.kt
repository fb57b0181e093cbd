package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState

/** Marks this ambulance as the one being reported. */
internal class AmbulanceReportAction(
    private val ambulance: Ambulance,
    private val reporting: MutableState<Ambulance?>
) : () -> Unit {
    override fun invoke() {
        // A non-null value names the ambulance currently being reported.
        reporting.value = ambulance
    }
}
