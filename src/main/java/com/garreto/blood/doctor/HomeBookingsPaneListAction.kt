/*
 * Wraps one booking and its voice state as a no-argument callback, which calls lambdaA when
 * classId is 0 and lambdaB for any other value.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

private class HomeBookingsPaneListAction(
    private val booking: HomeBooking,
    private val state: MutableState<HomeVoice?>,
    private val classId: Int,
) : Function0<Any?> {
    override fun invoke(): Any? = when (classId) {
        0 -> HomeBookingsPaneList1.lambdaA(booking, state)
        else -> HomeBookingsPaneList1.lambdaB(booking, state)
    }
}
