/*
 * Lets four targets share one callback class. It stores two untyped values and an int, and invoke
 * narrows the two values to the types the chosen target needs, then passes them on with its
 * composer and int.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composer
import com.garreto.blood.doctor.appointment.ChamberForm

class `HomeCareKt$$ExternalSyntheticLambda20`(
    first: Any?,
    changed: Int,
    classId: Int,
    second: Any?,
) : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Any? = first
    @JvmField val `f$1`: Any? = second
    @JvmField val `f$2`: Int = changed

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as Composer?
        val intValue = p2 as Int
        return when (`$r8$classId`) {
            // A stored value of the wrong type throws only when its branch runs, while a null
            // value passes these nullable casts.
            0 -> HomeCareKt.`$r8$lambda$PFVEwQfsBngveDYVPP2zSpLP_bs`(`f$0` as Function0<*>?, `f$1` as Function0<*>?, `f$2`, composer, intValue)
            1 -> HomeBookUiKt.`$r8$lambda$fkNnOnBqJGGh_vG0ja0LmBNG_Yw`(`f$0` as String?, `f$1` as String?, `f$2`, composer, intValue)
            2 -> HomeCareKt.`$r8$lambda$S76gq1UQ4f2GiIIHnIJfEtR4YlM`(`f$0` as Function0<*>?, `f$1` as Function2<*, *, *>?, `f$2`, composer, intValue)
            else -> HomeSettingsPartsKt.`$r8$lambda$bz31pXnCvbiVe0YHP44v45N2Ico`(`f$0` as ChamberForm?, `f$1` as Function3<*, *, *, *>?, `f$2`, composer, intValue)
        }
    }
}
