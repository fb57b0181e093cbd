/*
 * Zero-argument callable that passes one MutableIntState to a staff-tab update or to a lab-setup
 * step, page or tab update, picked by classId.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableIntState

// classId selects which of the merged lambda bodies invoke() runs.
class StaffPageKtExternalSyntheticLambda10(
    @JvmField val classId: Int,
    @JvmField val state: MutableIntState
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Any classId other than 0, 1 or 2 falls through to updateLabSetupTab.
        when (classId) {
            0 -> return StaffPageKt.updateStaffTab(state)
            1 -> return LabSetupPartsKt.updateLabSetupStep(state)
            2 -> return LabSetupPartsKt.updateLabSetupPage(state)
            else -> return LabSetupPartsKt.updateLabSetupTab(state)
        }
    }
}
