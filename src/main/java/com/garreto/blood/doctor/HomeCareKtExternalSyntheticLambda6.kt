/*
 * Wraps a flag, a one-argument function, an int and an id as a two-argument function taking a
 * Composer and an int; invoke forwards the three captured values, then those two arguments, to one
 * of six targets spread over HomeCareKt, AmbFareKt, AmbulanceEditDialogKt, RequestScreensKt and
 * ChamberEditorKt.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composer
import com.garreto.blood.ambulance.AmbFareKt
import com.garreto.blood.ambulance.AmbulanceEditDialogKt
import com.garreto.blood.blood.RequestScreensKt
import com.garreto.blood.doctor.appointment.ChamberEditorKt

class `HomeCareKt$$ExternalSyntheticLambda6`(
    flag: Boolean,
    function: Function1<*, *>?,
    intArg: Int,
    classId: Int
) : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Boolean = flag
    @JvmField val `f$1`: Function1<*, *>? = function
    @JvmField val `f$2`: Int = intArg

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val classId = `$r8$classId`
        val flag = `f$0`
        val function = `f$1`
        val intArg = `f$2`
        val composer = p1 as Composer?
        val changed = p2 as Int
        // Ids 3 and 4 both go to RequestScreensKt but to different targets; ids of 5 and up, and
        // negative ids, reach ChamberEditorKt.
        return when (classId) {
            0 -> HomeCareKt.`$r8$lambda$EGjZ1zT2Js1sK_XVTK4aBq473EU`(flag, function, intArg, composer, changed)
            1 -> AmbFareKt.`$r8$lambda$G143XjqeFUI7IKXyqKJ3Apib3W8`(flag, function, intArg, composer, changed)
            2 -> AmbulanceEditDialogKt.`$r8$lambda$08XyWEYdE63u4d0v5d6_yqLjqPw`(flag, function, intArg, composer, changed)
            3 -> RequestScreensKt.`$r8$lambda$qzp67eYi__jrJHl9d7T4uf0JiHc`(flag, function, intArg, composer, changed)
            4 -> RequestScreensKt.`$r8$lambda$VqhvB_Qsd9sUle5TyMaaMgD0qgw`(flag, function, intArg, composer, changed)
            else -> ChamberEditorKt.`$r8$lambda$JxFoWuyIlHXHyMo0v_1VNe74slg`(flag, function, intArg, composer, changed)
        }
    }
}
