/*
 * Carries no captured values, only a selector. invoke casts its two arguments to the types the
 * chosen target takes: a SaverScope and an RxTarget for 1, otherwise a Context and a List.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.runtime.saveable.SaverScope

// D8/R8 synthesized lambda; $r8$classId selects which of the merged lambdas runs
class `RxDetailKt$$ExternalSyntheticLambda7`(
    @JvmField val `$r8$classId`: Int,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(o: Any?, o1: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> RxDetailKt.`$r8$lambda$S5PUFEVX_Ss8zNXRJyU_aVg0bH8`(o as Context, o1 as List<*>)
            1 -> DoctorPatientsKt.`$r8$lambda$kpHdjelXyLPThuvw5_j4lBdy7Mg`(o as SaverScope, o1 as RxTarget)
            else -> LabReportViewKt.`$r8$lambda$k9RNO116zvoX3XpuCFQAOALV2ZU`(o as Context, o1 as List<*>)
        }
    }
}
