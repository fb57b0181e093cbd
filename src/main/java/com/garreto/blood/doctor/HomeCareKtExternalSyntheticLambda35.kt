/*
 * Wraps two captured MutableState references and an id as a one-argument function; invoke forwards
 * both states plus the call argument to one of two targets.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

class `HomeCareKt$$ExternalSyntheticLambda35`(
    firstState: MutableState<*>?,
    secondState: MutableState<*>?,
    classId: Int
) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: MutableState<*>? = firstState
    @JvmField val `f$1`: MutableState<*>? = secondState

    override fun invoke(p1: Any?): Any? {
        val classId = `$r8$classId`
        val secondState = `f$1`
        val firstState = `f$0`
        // Id 0 needs a HomeBooking or null and any other id a String or null; another type makes
        // the cast throw.
        return when (classId) {
            0 -> HomeCareKt.`$r8$lambda$eRyhnd_YD7j3UA9k66DC7QLJL9I`(firstState, secondState, p1 as HomeBooking?)
            else -> `SafetyCheckinKt$SafetyGoScreen$4$4`.`$r8$lambda$5WwrAHa4iLQ1bEkLupKw0d_IIYA`(firstState, secondState, p1 as String?)
        }
    }
}
