/*
 * Zero-argument callable that binds a StaffMember and a MutableState and, when invoked, toggles,
 * expands or deletes that member through StaffPageKt, depending on classId.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableState

// classId selects which of the merged lambda bodies invoke() runs.
class StaffPageKtExternalSyntheticLambda13(
    @JvmField val member: StaffMember,
    @JvmField val state: MutableState<*>,
    classId: Int
) : Function0<Any?> {
    @JvmField val classId: Int = classId

    override fun invoke(): Any? {
        // classId 2 and any value above 1 reach deleteStaffMember.
        when (classId) {
            0 -> return StaffPageKt.toggleStaffMember(member, state)
            1 -> return StaffPageKt.expandStaffMember(member, state)
            else -> return StaffPageKt.deleteStaffMember(member, state)
        }
    }
}
