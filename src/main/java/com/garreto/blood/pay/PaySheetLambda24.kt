/*
 * Captures a payment request and a MutableState and, on a no-argument invoke, passes both to a
 * PaySheetKt function for classId 0 or a PayBusinessKt function otherwise. The field holds a
 * reference to the state object, so writes made through it are seen by every other holder of that
 * object.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState

class PaySheetLambda24(request: PayRequest?, state: MutableState<*>?, classId: Int) : Function0<Any?> {
    // Selects which of the merged lambda bodies this instance runs.
    @JvmField
    val `$r8$classId`: Int = classId
    @JvmField
    val `f$0`: PayRequest? = request
    @JvmField
    val `f$1`: MutableState<*>? = state

    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> PaySheetKt.`$r8$lambda$CM50V3GiJDdtxIPqqySRxKZ6tmk`(`f$0`, `f$1`)
            else -> PayBusinessKt.`$r8$lambda$Ecdwtd7M_hTx5E7EcNWosEGn0M0`(`f$0`, `f$1`)
        }
    }
}
