/*
 * Captures a Long and a state, and forwards them with a nullable Long argument to either an
 * RxEditorKt function or an AmbExpensesKt function.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.ambulance.AmbExpensesKt

// Shared lambda class; $r8$classId selects which target is invoked.
class `RxEditorKt$$ExternalSyntheticLambda6`(
    value: Long,
    mutableState: MutableState<*>?,
    classId: Int
) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Long = value
    @JvmField val `f$1`: MutableState<*>? = mutableState

    override fun invoke(arg: Any?): Any? {
        val number = arg as Long?
        return when (`$r8$classId`) {
            // Only this branch casts the state to MutableIntState, so classId 0 needs a state of
            // that kind.
            0 -> RxEditorKt.`$r8$lambda$3HcRgd9PMsFmkPWoi2k8mo4I9EE`(`f$0`, `f$1` as MutableIntState?, number)
            else -> AmbExpensesKt.`$r8$lambda$Za0_HdrPvatxLBQVleJBAGk5cpg`(`f$0`, `f$1`, number)
        }
    }
}
