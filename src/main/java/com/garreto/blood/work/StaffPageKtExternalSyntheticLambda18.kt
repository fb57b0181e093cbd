/*
 * Zero-argument callable that keeps three MutableStates and passes them, in the stored order, to
 * StaffPageKt.staffPageSync for classId 0 or to ChamberNoticeKt.chamberNoticeSync for any other
 * value.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableState

// classId selects which of the merged lambda bodies invoke() runs.
class StaffPageKtExternalSyntheticLambda18(
    @JvmField val firstState: MutableState<*>,
    @JvmField val secondState: MutableState<*>,
    @JvmField val thirdState: MutableState<*>,
    classId: Int
) : Function0<Any?> {
    @JvmField val classId: Int = classId

    override fun invoke(): Any? {
        when (classId) {
            0 -> return StaffPageKt.staffPageSync(firstState, secondState, thirdState)
            else -> return ChamberNoticeKt.chamberNoticeSync(firstState, secondState, thirdState)
        }
    }
}
