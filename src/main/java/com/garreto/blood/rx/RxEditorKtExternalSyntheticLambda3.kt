/*
 * Captures an RxTarget, a list, an action, Practice rules, a callback and two Ints. When invoked
 * with a composer and an Int, it passes all nine values to one of three RxEditorKt functions.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.Practice

// Shared lambda class; $r8$classId selects which target is invoked.
class `RxEditorKt$$ExternalSyntheticLambda3`(
    rxTarget: RxTarget?,
    list: List<*>?,
    action: Function0<*>?,
    rxRules: Practice.RxRules?,
    callback: Function1<*, *>?,
    firstExtra: Int,
    secondExtra: Int,
    classId: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: RxTarget? = rxTarget
    @JvmField val `f$1`: List<*>? = list
    @JvmField val `f$2`: Function0<*>? = action
    @JvmField val `f$3`: Practice.RxRules? = rxRules
    @JvmField val `f$4`: Function1<*, *>? = callback
    @JvmField val `f$5`: Int = firstExtra
    @JvmField val `f$6`: Int = secondExtra

    override fun invoke(first: Any?, second: Any?): Any? {
        // All three targets take the same argument order. Ids 0 and 1 pick the first two, and any
        // other id, including negatives, picks the third. The Int cast throws on a null second
        // argument.
        return when (`$r8$classId`) {
            0 -> RxEditorKt.`$r8$lambda$PA_G78NN_g_Ff5jifHmO40YzBSk`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, first as Composer?, second as Int)
            1 -> RxEditorKt.`$r8$lambda$wznnBcWLyIZfHE97HAXw8i3wnRQ`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, first as Composer?, second as Int)
            else -> RxEditorKt.`$r8$lambda$LgUrFpN1a5456GnG7Ian_NyKmB0`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, `f$6`, first as Composer?, second as Int)
        }
    }
}
