/*
 * Captures four texts and two integers. On invoke it forwards them, followed by the composer and
 * integer passed in, to a PaySheetKt function for classId 0 or a ReviewsPartKt function for any
 * other id. Both targets receive the eight values in the same order, so one field layout serves
 * both.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer
import com.garreto.blood.work.info.ReviewsPartKt

/**
 * The texts map to f$0 through f$3 in parameter order, changed to f$4 and defaults to f$5.
 */
class PaySheetLambda43(
    firstText: String?,
    secondText: String?,
    thirdText: String?,
    fourthText: String?,
    changed: Int,
    defaults: Int,
    classId: Int
) : Function2<Any?, Any?, Any?> {
    // Selects which of the merged lambda bodies this instance runs.
    @JvmField
    val `$r8$classId`: Int = classId
    @JvmField
    val `f$0`: String? = firstText
    @JvmField
    val `f$1`: String? = secondText
    @JvmField
    val `f$2`: String? = thirdText
    @JvmField
    val `f$3`: String? = fourthText
    @JvmField
    val `f$4`: Int = changed
    @JvmField
    val `f$5`: Int = defaults

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // For example classId 3 takes the else branch and calls the ReviewsPartKt function.
        return when (`$r8$classId`) {
            0 -> {
                val composer = composerArg as Composer?
                val intValue = changedArg as Int
                val firstText = `f$0`
                val secondText = `f$1`
                val changed = `f$4`
                val defaults = `f$5`
                PaySheetKt.`$r8$lambda$k6EZymHoMstrMwxh8Wtk1boLwwc`(firstText, secondText, `f$2`, `f$3`, changed,
                    defaults, composer, intValue)
            }
            else -> {
                val composer = composerArg as Composer?
                val intValue = changedArg as Int
                val firstText = `f$0`
                val secondText = `f$1`
                val changed = `f$4`
                val defaults = `f$5`
                ReviewsPartKt.`$r8$lambda$ENnX7RU20RMK6PAHedP197lhPSg`(firstText, secondText, `f$2`, `f$3`, changed,
                    defaults, composer, intValue)
            }
        }
    }
}
