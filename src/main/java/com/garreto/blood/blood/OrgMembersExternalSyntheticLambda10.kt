/*
 * Forwards a Composer and an Int, together with the captured list and two flag values, to one of
 * four functions chosen by classId.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.appointment.chamberDaysRestart

class OrgMembersExternalSyntheticLambda10(
    val items: List<*>,
    val changedFlags: Int,
    val defaultFlags: Int,
    val classId: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        val composer = obj as Composer
        val intValue = obj2 as Int
        // Both casts run first, so a wrong argument type fails whatever classId is; any value
        // except 0, 1 or 2 goes to chamberDaysRestart.
        return when (classId) {
            0 -> memberListRestart(items, changedFlags, defaultFlags, composer, intValue)
            1 -> memberRowsRestart(items, changedFlags, defaultFlags, composer, intValue)
            2 -> memberSectionRestart(items, changedFlags, defaultFlags, composer, intValue)
            else -> chamberDaysRestart(items, changedFlags, defaultFlags, composer, intValue)
        }
    }
}
