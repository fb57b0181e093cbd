/*
 * Holds a payment request, a text, a one-argument callback, a nullable Long and two integers. On
 * invoke it passes them, plus the composer and integer it is called with, to one of two PaySheetKt
 * functions. Both branches forward the same eight values in the same order and differ only in the
 * target.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composer

/**
 * Parameters map in order to f$0 through f$5; classId comes last and only selects the branch, it
 * is never forwarded.
 */
class PaySheetLambda20(
    request: PayRequest?,
    text: String?,
    callback: Function1<*, *>?,
    longValue: Long?,
    changed: Int,
    defaults: Int,
    classId: Int
) : Function2<Any?, Any?, Any?> {
    // Selects which of the merged lambda bodies this instance runs.
    @JvmField
    val `$r8$classId`: Int = classId
    @JvmField
    val `f$0`: PayRequest? = request
    @JvmField
    val `f$1`: String? = text
    @JvmField
    val `f$2`: Function1<*, *>? = callback
    @JvmField
    val `f$3`: Long? = longValue
    @JvmField
    val `f$4`: Int = changed
    @JvmField
    val `f$5`: Int = defaults

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // Only classId 0 selects the first target and any other value the second, so ids 1 and 5
        // behave alike.
        return when (`$r8$classId`) {
            0 -> {
                val composer = composerArg as Composer?
                val intValue = changedArg as Int
                val request = `f$0`
                val callback = `f$2`
                val changed = `f$4`
                val defaults = `f$5`
                // Argument order is request, text, callback, Long, changed, defaults, then the
                // composer and the call-site integer.
                PaySheetKt.`$r8$lambda$tJQTClOriJP8d_s0ppxvAH6aHo8`(request, `f$1`, callback, `f$3`, changed, defaults,
                    composer, intValue)
            }
            else -> {
                val composer = composerArg as Composer?
                val intValue = changedArg as Int
                val request = `f$0`
                val callback = `f$2`
                val changed = `f$4`
                val defaults = `f$5`
                PaySheetKt.`$r8$lambda$K_ETwV6wecpXNfkpEmROt_kzt74`(request, `f$1`, callback, `f$3`, changed, defaults,
                    composer, intValue)
            }
        }
    }
}
