/*
 * A zero-argument callback that forwards a fixed index and state holder to one of four handlers
 * chosen by classId.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState

// Shared callback class; classId selects which lambda body runs.
class ChamberEditorLambda11(
    private val index: Int,
    private val state: MutableState<*>,
    private val classId: Int,

) : Function0<Any> {

    override fun invoke(): Any {
        // Ids 0, 1 and 2 each pick their own handler, and every other id, including negatives,
        // goes to the last one. Each call passes the same index and state captured at
        // construction.
        return when (classId) {
            0 -> r8Lambda_6ugPWT6xann_tkcE2GQzHCzYusY(
                index,
                state
            )

            1 -> r8Lambda_qbiycwItaDwwgtPxYKjM3B_v_dY(
                index,
                state
            )

            2 -> r8Lambda_g49OgVU5bS25ltJs_SSm1XVzT4k(
                index,
                state
            )

            else -> r8Lambda_S3Hi2dIdGsTu1UZwc7tdXCl5dkg(
                index,
                state
            )
        }
    }
}
