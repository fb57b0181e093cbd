package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

/** Holds captured values and forwards to one of several lambda bodies chosen by [classId]. */
class RxExercisesLambda16(
    val classId: Int,
    val first: Any?,
    val second: Any?,
    val flag: Boolean
) : () -> Any? {
    /**
     * Any classId other than 0 takes the dialog branch, which expects both slots to be
     * MutableState. flag goes to both branches unchanged.
     */
    override fun invoke(): Any? {
        return when (classId) {
            0 -> RxExercisesKt.`$r8$lambda$Hf2VrH2xA09MQOEqETrUzLxsGy8`(flag, first as Function2<*, *, *>?, second as ExPhoto?)
            else -> `RxDietKt$DietEditorDialog$3$3`.`$r8$lambda$CCowOACtczNSp8xWXw0l_oGV2os`(
                first as MutableState<*>?, second as MutableState<*>?, flag
            )
        }
    }
}
