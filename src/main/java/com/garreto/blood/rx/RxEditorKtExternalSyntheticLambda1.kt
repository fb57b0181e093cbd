/*
 * Holds a list and an Int. When invoked with a composer and an Int, it forwards them to one of
 * five functions spread over RxEditorKt, LabReportViewKt and MedAlarmDialogKt.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

// Shared lambda class; $r8$classId selects which target is invoked.
class `RxEditorKt$$ExternalSyntheticLambda1`(
    list: List<*>?,
    extra: Int,
    classId: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: List<*>? = list
    @JvmField val `f$1`: Int = extra

    override fun invoke(first: Any?, second: Any?): Any? {
        // Both casts run before dispatch, so a null or non-Int second argument throws whatever the
        // classId is.
        val composer = first as Composer?
        val intValue = second as Int
        return when (`$r8$classId`) {
            0 -> RxEditorKt.`$r8$lambda$KKPm_jkyGorBxe8F_JEHmzBSLHM`(`f$0`, `f$1`, composer, intValue)
            1 -> LabReportViewKt.`$r8$lambda$TNaDDESwzoZsbENrW9qXl2nXFgA`(`f$0`, `f$1`, composer, intValue)
            2 -> LabReportViewKt.`$r8$lambda$kECg0ELdTkoKZhh1Ta_VUAvlX_Y`(`f$0`, `f$1`, composer, intValue)
            // Only 3 selects this target; 4 and above, and any negative id, fall to the else
            // branch.
            3 -> MedAlarmDialogKt.`$r8$lambda$2hdJW1GtCD7Ms963ZXd_SllyNxA`(`f$0`, `f$1`, composer, intValue)
            else -> MedAlarmDialogKt.`$r8$lambda$k9YWqsRH6_1qQ2mBVkYFSFquOTw`(`f$0`, `f$1`, composer, intValue)
        }
    }
}
