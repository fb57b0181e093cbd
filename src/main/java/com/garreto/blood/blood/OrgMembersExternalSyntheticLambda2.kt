/*
 * Forwards a Composer and an Int, along with two texts, a callback, an OrgPreview and two flag
 * values, to one of three functions; classId decides which, and all three get the arguments in the
 * same order.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer

class OrgMembersExternalSyntheticLambda2(
    val firstText: String,
    val secondText: String,
    val callback: Function1<*, *>,
    val orgPreview: OrgPreview,
    val changedFlags: Int,
    val defaultFlags: Int,
    val classId: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // Each branch casts on its own, so a first argument that is not a Composer, or a null
        // second one, throws; any classId except 0 or 1 ends in orgPreviewActionsRestart.
        when (classId) {
            0 -> {
                val composer = obj as Composer
                val intValue = obj2 as Int
                return orgPreviewRestart(firstText, secondText, callback, orgPreview, changedFlags, defaultFlags, composer, intValue)
            }
            1 -> {
                val composer = obj as Composer
                val intValue = obj2 as Int
                return orgPreviewBodyRestart(firstText, secondText, callback, orgPreview, changedFlags, defaultFlags, composer, intValue)
            }
            else -> {
                val composer = obj as Composer
                val intValue = obj2 as Int
                return orgPreviewActionsRestart(firstText, secondText, callback, orgPreview, changedFlags, defaultFlags, composer, intValue)
            }
        }
    }
}
