/*
 * Bundles three captured MutableState references with a numeric id into one no-argument function
 * object; invoke picks one of three static targets by that id, forwards the states in their stored
 * order and returns whatever the target returns.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

class `HomeCareKt$$ExternalSyntheticLambda32`(
    firstState: MutableState<*>?,
    secondState: MutableState<*>?,
    thirdState: MutableState<*>?,
    classId: Int
) : Function0<Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: MutableState<*>? = firstState
    @JvmField val `f$1`: MutableState<*>? = secondState
    @JvmField val `f$2`: MutableState<*>? = thirdState

    override fun invoke(): Any? {
        val classId = `$r8$classId`
        val thirdState = `f$2`
        val secondState = `f$1`
        val firstState = `f$0`
        // Ids 0 and 1 select fixed targets; every other id, negatives included, falls to the last
        // target.
        return when (classId) {
            0 -> HomeCareKt.`$r8$lambda$bz7QglLt4YY7uv8L4V6YURKtdLo`(firstState, secondState, thirdState)
            1 -> `HomeBookPatientKt$HomeRequestScreen$3$2$1`.`$r8$lambda$tR6XI0dC4CKi2EXA8B7gjO9RuHk`(firstState, secondState, thirdState)
            else -> `HomeCareKt$HomeCareList$3$1$3`.`$r8$lambda$uXofh1UTYZHz2K7WRLI8bajjAvU`(firstState, secondState, thirdState)
        }
    }
}
