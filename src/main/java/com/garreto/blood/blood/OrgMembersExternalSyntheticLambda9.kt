/*
 * Forwards a Composer and an Int, plus a number, two texts and a flag value, to one of two
 * functions picked by classId.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composer

class OrgMembersExternalSyntheticLambda9(
    val firstText: String,
    val secondText: String,
    val number: Int,
    val changedFlags: Int,
    val classId: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // Any classId other than 0 calls infoLineRestart; both calls pass number before the texts,
        // unlike the field order.
        when (classId) {
            0 -> {
                val composer = obj as Composer
                val intValue = obj2 as Int
                return infoRowRestart(number, firstText, secondText, changedFlags, composer, intValue)
            }
            else -> {
                val composer = obj as Composer
                val intValue = obj2 as Int
                return infoLineRestart(number, firstText, secondText, changedFlags, composer, intValue)
            }
        }
    }
}
