/*
 * Captures a Lab and a state holder and, when called with no arguments, hands both to one of two
 * LabScreensKt functions: id 0 picks the first, any other id the second.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

class `LabScreensKt$$ExternalSyntheticLambda26`(
    @JvmField val `f$0`: Lab?,
    @JvmField val `f$1`: MutableState<*>?,
    @JvmField val `$r8$classId`: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> LabScreensKt.`$r8$lambda$92iIPS_w_80nGkgLgmj_MbQ0C3E`(`f$0`, `f$1`)
            else -> LabScreensKt.`$r8$lambda$KWH5VZVArbYBJLeQ7joqNu3Tddo`(`f$0`, `f$1`)
        }
    }
}
