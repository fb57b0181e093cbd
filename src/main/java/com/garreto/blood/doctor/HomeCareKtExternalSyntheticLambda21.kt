/*
 * Stores two untyped values, a function and an int. On invoke it casts them to the parameter types
 * of one of two targets and passes its own composer and int last.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer

class `HomeCareKt$$ExternalSyntheticLambda21`(
    first: Any?,
    second: Any?,
    function: Function<*>?,
    changed: Int,
    classId: Int,
) : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Any? = first
    @JvmField val `f$1`: Any? = second
    @JvmField val `f$2`: Function<*>? = function
    @JvmField val `f$3`: Int = changed

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (`$r8$classId`) {
            // This branch needs the function field to hold a Function4, while the other branch
            // needs a Function2; a mismatch throws at the cast.
            0 -> HomeCareKt.`$r8$lambda$QYMk_8hkhtjIJcHzJtbZ_gsXX0g`(`f$0` as String?, `f$1` as Function0<*>?, `f$2` as Function4<*, *, *, *, *>?, `f$3`, p1 as Composer?, p2 as Int)
            else -> HomeBookProKt.`$r8$lambda$OteZicxY6oZdDY5duA6UxoKhqQs`(`f$0` as ColumnScope?, `f$1` as HomeBooking?, `f$2` as Function2<*, *, *>?, `f$3`, p1 as Composer?, p2 as Int)
        }
    }
}
