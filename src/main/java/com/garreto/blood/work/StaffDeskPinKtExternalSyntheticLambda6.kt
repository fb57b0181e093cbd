/*
 * Captures three MutableStates and exposes a one-argument function. Its argument is cast to String
 * and passed with the three states to a body chosen by classId.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableState

// Shared lambda holder; classId selects which lambda body runs.
class StaffDeskPinKtExternalSyntheticLambda6(
    val state: MutableState<Any?>,
    val state1: MutableState<Any?>,
    val state2: MutableState<Any?>,
    val classId: Int,
) : (Any?) -> Any? {
    /**
     * Value 0 and every value other than 1 go to StaffDeskPinKt bodies, while 1 goes to
     * WorkFrameBody115; a non-String argument fails the cast in every branch.
     */
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            0 -> StaffDeskPinKt.`$r8$lambda$Gty1g_PDcWN8DnLN8DjZHGRl0L0`(
                (state), (state1), (state2), (p1 as String)
            )
            1 -> WorkFrameBody115.`$r8$lambda$XZyVzVEb5XPQplnKM5iXMoabNT4`(
                (state), (state1), (state2), (p1 as String)
            )
            else -> StaffDeskPinKt.`$r8$lambda$kp5yC0Fg_Fv7EjbnddzIgLK_rUY`(
                (state), (state1), (state2), (p1 as String)
            )
        }
}
