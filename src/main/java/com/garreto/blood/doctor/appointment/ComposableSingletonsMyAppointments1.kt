/*
 * Bundles MyHomeBookingsRow followed by MyHomeCalls into one shared composable, so both always
 * render together in that order.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import com.garreto.blood.doctor.MyHomeBookingsRow
import com.garreto.blood.doctor.MyHomeCalls

internal object ComposableSingletonsMyAppointments1 {
    @JvmField
    val homeBookingsAndCalls: @Composable () -> Unit =
        {
            MyHomeBookingsRow()
            MyHomeCalls()
        }
}
