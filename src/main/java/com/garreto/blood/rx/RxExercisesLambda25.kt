/*
 * Captures three strings, a flag, a no-argument function and an index. When invoked with a
 * Composer and an Int, it forwards all of them in one fixed order to either the RxExercisesKt body
 * or the MedQtyKt body.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer
import com.garreto.blood.pharmacy.MedQtyKt

/** Holds captured composable arguments and forwards to one of two lambda bodies chosen by [classId]. */
class RxExercisesLambda25 private constructor(
    val classId: Int,
    val first: String?,
    val second: String?,
    val third: String?,
    val flag: Boolean,
    val fourth: Function0<*>?,
    val index: Int
) : (Any?, Any?) -> Any? {
    constructor(first: String?, second: String?, third: String?, flag: Boolean, fourth: Function0<*>?, index: Int) :
        this(0, first, second, third, flag, fourth, index)

    /**
     * The overloads differ only in where the Boolean sits, which is how the call site ends up with
     * classId 0 or 1. Both store the fields the same way, so the MedQtyKt body receives third
     * right after second even though flag comes earlier here.
     */
    constructor(first: String?, second: String?, flag: Boolean, third: String?, fourth: Function0<*>?, index: Int) :
        this(1, first, second, third, flag, fourth, index)

    /**
     * o1 is cast to non-null Int, so a null second argument throws.
     */
    override fun invoke(o: Any?, o1: Any?): Any? {
        return when (classId) {
            0 -> RxExercisesKt.`$r8$lambda$N_sK9FU6FSzyxpbgboRR9BYbIoE`(this.first, this.second, this.third, this.flag, this.fourth, this.index, o as Composer?, o1 as Int)
            else -> MedQtyKt.`$r8$lambda$TSQ18gpNabgE5jDO7iB_dchSqB8`(this.first, this.second, this.third, this.flag, this.fourth, this.index, o as Composer?, o1 as Int)
        }
    }
}
