/*
 * Holds a string and a one-argument function for a no-argument callback. Id 0 sends them to a
 * PharmacyStockScreensKt handler and any other id sends them to a PackChips handler, with the
 * string first in both cases.
 */
package com.garreto.blood.shop.stock

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

public class PharmacyStockScreensKtExternalSyntheticLambda26(
    i: Int,
    s: String,
    function: Function1<*, *>
) : Function0<Any?> {
    @JvmField public val `$r8$classId`: Int = i
    @JvmField public val `f$0`: Function1<*, *> = function
    @JvmField public val `f$1`: String = s

    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> PharmacyStockScreensKt.`$r8$lambda$QeKsSSfUi5o5SbBqusjAfetb4JQ`(`f$1`, `f$0`)
            else -> `StockUnitsKt$PackChips$2`.`$r8$lambda$NSfZJ30teswd_3Eae33_Xo1jmDk`(`f$1`, `f$0`)
        }
    }
}
