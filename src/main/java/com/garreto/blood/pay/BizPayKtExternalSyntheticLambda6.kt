/*
 * Pairs a PayRequest, a string, a one-argument function and an int with an id. On invoke it
 * forwards them, plus the Composer and Int arguments, to one of two functions.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer

/** Shared composable body taking (Composer, changed flags); [`$r8$classId`] selects the lambda body to run. */
class `BizPayKt$$ExternalSyntheticLambda6`(
    @JvmField val `f$0`: PayRequest,
    @JvmField val `f$1`: String,
    @JvmField val `f$2`: Function1<*, *>,
    @JvmField val `f$3`: Int,
    @JvmField val `$r8$classId`: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        val composer = obj as Composer
        val iIntValue = obj2 as Int
        // Any nonzero id, not just 1, selects the PaySheetKt function; only 0 selects BizPayKt.
        return if (`$r8$classId` != 0) PaySheetKt.`$r8$lambda$LIaPsNPjfb9OMtZw_KJHlYnAPX4`(`f$0`, `f$1`, `f$2`, `f$3`, composer, iIntValue) else BizPayKt.`$r8$lambda$63CdwosI_TAozN9jtvNmJczyz_k`(`f$0`, `f$1`, `f$2`, `f$3`, composer, iIntValue)
    }
}
