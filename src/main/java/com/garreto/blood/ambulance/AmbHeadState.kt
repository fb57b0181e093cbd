package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import com.garreto.blood.work.BizStateLine
import com.garreto.blood.work.StateWhys

/** The owner's head state in the work screen: one state line per approved car, named when there
 *  are several. */
@Composable
fun AmbHeadState(ambulances: List<Ambulance>) {
    val cars = ambulances.filter { it.status.isBlank() || it.status == "approved" }
    for (a in cars) {
        BizStateLine(
            StateWhys.car(a.available, a.onTrip, 0L),
            null,
            prefix = if (cars.size > 1) carLabel(a) else null,
            tag = "amb_head_state_${a.id}",
        )
    }
}
