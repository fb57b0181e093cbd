/*
 * Packs a function call and two captured values into one Function1 class, choosing the target by
 * classId.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState
import com.garreto.blood.work.WorkKey

/**
 * Values 0 and 1 pick their own targets, and every other value picks the ranges editor.
 */
class MyLabPanel13Lambda(
    private val classId: Int,
    private val first: Any?,
    private val second: Any?
) : Function1<Any?, Any?> {

    override operator fun invoke(p1: Any?): Any? {
        // The casts throw if p1 or the captured values are of a different type than the chosen
        // target expects. For example, p1 must be a Boolean when classId is 1.
        return when (classId) {
            0 -> {
                val result = MyLabPanel13.lambda(
                    first as Function1<Any?, Unit?>,
                    second as WorkKey,
                    p1 as String
                )
                result
            }
            1 -> {
                val result = LabCodePreviewDialog3.lambda(
                    first as String,
                    second as MutableState<com.garreto.blood.home.ZillaLite?>,
                    p1 as Boolean
                )
                result
            }
            else -> {
                val result = LabRangesEditor3.lambda(
                    first as TestDef,
                    second as MutableState<String>,
                    p1 as String
                )
                result
            }
        }
    }
}
