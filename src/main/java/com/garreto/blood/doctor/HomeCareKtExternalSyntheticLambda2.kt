/*
 * Adapts two int-taking actions to a generic one-argument callback. invoke casts its argument to
 * Int, which throws on null or another type before any target runs, then passes the value together
 * with the stored state.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableIntState

class `HomeCareKt$$ExternalSyntheticLambda2`(classId: Int, state: MutableIntState?) : Function1<Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: MutableIntState? = state

    override fun invoke(p1: Any?): Any? {
        val intValue = p1 as Int
        return when (`$r8$classId`) {
            0 -> HomeCareKt.`$r8$lambda$9gNHwIAeQP7gyt2LlAvInUMdmyk`(intValue, `f$0`)
            else -> HomeSettingsPartsKt.`$r8$lambda$wULkJADanrzEuWrSSvahYKWCrj0`(intValue, `f$0`)
        }
    }
}
