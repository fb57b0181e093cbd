/*
 * Compose content lambda shared by three bodies; classId picks both the body and the type that
 * target is cast to.
 */
package com.garreto.blood.core.ui

import androidx.compose.runtime.Composer

import com.garreto.blood.core.data.BloodRequest

import kotlin.jvm.functions.Function2
import kotlin.jvm.functions.Function3

// Shared lambda class; classId selects which body runs.
class CommonLambda18(val target: Any?, val changed: Int, val classId: Int) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int){
        when(classId){
            // Id 0 needs a BloodRequest, id 1 a three-argument function and any other id a
            // two-argument function, or the cast throws.
            0 -> CommonKt.`$r8$lambda$QkgMTNngFZYa_cKEgGB2QHO6o9E`(target as BloodRequest, changed, p1, p2)
            1 -> AdaptiveKt.`$r8$lambda$0sFMhWV7InUt34L_DzDlV_4elNQ`(target as Function3<*, *, *, *>, changed, p1, p2)
            else -> AdaptiveKt.`$r8$lambda$flZPgjmLBEErUZZWBdkMmOqJrp0`(target as Function2<*, *, *>, changed, p1, p2)
        }
    }
}
