/*
 * Packs an ambulance and two state holders into a no-argument callback for the edit and
 * change-confirm flows, forwarding all three unchanged.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState

class AmbulanceFinderKtLambda8(
    val f0: Ambulance,
    val f1: MutableState<Any?>,
    val f2: MutableState<Any?>,
    val classId: Int
) : Function0<Any?> {
    /**
     * Ids 0 to 3 pick start edit, confirm, cancel and details toggle, and any other id finishes
     * the edit.
     */
    override operator fun invoke(): Any? = when (classId) {
        1 -> AmbulanceFinderKtAmbulanceFinder13Part6.confirmAmbulanceChange(f0, f1, f2)
        2 -> AmbulanceFinderKtAmbulanceFinder13Part6.cancelAmbulanceChange(f0, f1, f2)
        3 -> AmbulanceFinderKt.toggleAmbulanceDetails(f0, f1, f2)
        0 -> AmbulanceFinderKt.startAmbulanceEdit(f0, f1, f2)
        else -> AmbulanceFinderKt.finishAmbulanceEdit(f0, f1, f2)
    }
}
