/*
 * Holds a captured function, two flags, two ints and an id as a two-argument function taking a
 * Composer and an int; invoke unpacks the fields and passes them, then the composer and the int,
 * to one of four HomeCareKt targets chosen by id.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composer

class `HomeCareKt$$ExternalSyntheticLambda36`(
    function: Function0<*>?,
    firstFlag: Boolean,
    secondFlag: Boolean,
    firstInt: Int,
    secondInt: Int,
    classId: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * Selects the target in invoke: 0, 1 and 2 map to fixed targets and any other value goes to
     * the fourth.
     */
    @JvmField val `$r8$classId`: Int = classId
    @JvmField val `f$0`: Function0<*>? = function
    @JvmField val `f$1`: Boolean = firstFlag
    @JvmField val `f$2`: Boolean = secondFlag
    @JvmField val `f$3`: Int = firstInt
    @JvmField val `f$4`: Int = secondInt

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val classId = `$r8$classId`
        val function = `f$0`
        val firstFlag = `f$1`
        val secondFlag = `f$2`
        val firstInt = `f$3`
        val secondInt = `f$4`
        val composer = p1 as Composer?
        val changed = p2 as Int
        return when (classId) {
            0 -> HomeCareKt.`$r8$lambda$U0JScRuQ7ZRjog37kIfcGK7uAus`(function, firstFlag, secondFlag, firstInt, secondInt, composer, changed)
            1 -> HomeCareKt.`$r8$lambda$JtltI3fUOmRkhJeCNFt_hpx_deQ`(function, firstFlag, secondFlag, firstInt, secondInt, composer, changed)
            2 -> HomeCareKt.`$r8$lambda$y5__1rFBneP1OtqxVdtHPxDfusA`(function, firstFlag, secondFlag, firstInt, secondInt, composer, changed)
            else -> HomeCareKt.`$r8$lambda$uLe4YjiT3XfLPMoKpXApZBBVI_c`(function, firstFlag, secondFlag, firstInt, secondInt, composer, changed)
        }
    }
}
