/*
 * Pairs a callback with a state holder and passes both, in that order, to one of two HomeCareKt
 * targets when invoked with no arguments. Id 0 picks the first target and any other id picks the
 * second.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

class `HomeCareKt$$ExternalSyntheticLambda19`(
    classId: Int,
    function: Function0<*>?,
    state: MutableState<*>?,
) : Function0<Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Function0<*>? = function
    @JvmField val `f$1`: MutableState<*>? = state

    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> HomeCareKt.`$r8$lambda$W3Cjt4bvi0tCQqTSOGy9Z_RttKs`(`f$0`, `f$1`)
            else -> HomeCareKt.`$r8$lambda$6UlHoR8x3Z6b_Z4YNQO_ZQjMZeY`(`f$0`, `f$1`)
        }
    }
}
