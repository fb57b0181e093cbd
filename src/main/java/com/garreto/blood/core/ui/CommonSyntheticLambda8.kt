/*
 * Dispatches one argument to one of fifteen handlers picked by classId, and holds no state besides
 * classId. Most branches cast the argument to SemanticsPropertyReceiver. Others expect a Hospital,
 * District, Upazila, Union, String or DisposableEffectScope, so the caller must pass the type that
 * matches its classId or the cast throws.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import com.garreto.blood.core.data.District
import com.garreto.blood.doctor.Hospital
import com.garreto.blood.doctor.Union
import com.garreto.blood.doctor.Upazila

/** Non-capturing single-argument lambda shared by several files; [classId] selects which one it calls. */
class CommonSyntheticLambda8 : Function1<Any?, Any?> {
    val classId: Int

    constructor(classId: Int) {
        this.classId = classId
    }

    override fun invoke(p1: Any?): Any? {
        when (this.classId) {
            0 -> return commonLambdaC(p1 as SemanticsPropertyReceiver)
            1 -> return hospitalPickerLambda(p1 as Hospital)
            2 -> return askFirstLambda(p1 as SemanticsPropertyReceiver)
            3 -> return backTopBarHeading(p1 as SemanticsPropertyReceiver)
            // Branches 4 and 6 both take a District but call different handlers, so classId alone,
            // not the argument type, decides which handler runs.
            4 -> return locationPickerLambda(p1 as District)
            5 -> return adaptiveLambda(p1 as String)
            6 -> return areaPickerLambdaA(p1 as District)
            7 -> return areaPickerLambdaB(p1 as Upazila)
            8 -> return areaPickerLambdaC(p1 as Union)
            9 -> return commonLambdaD(p1 as SemanticsPropertyReceiver)
            10 -> return commonLambdaE(p1 as SemanticsPropertyReceiver)
            11 -> return pillTabsLambdaA(p1 as SemanticsPropertyReceiver)
            12 -> return pillTabsLambdaB(p1 as DisposableEffectScope)
            13 -> return pillTabsLambdaC(p1 as SemanticsPropertyReceiver)
            else -> return pillTabsLambdaD(p1 as SemanticsPropertyReceiver)
        }
    }
}
