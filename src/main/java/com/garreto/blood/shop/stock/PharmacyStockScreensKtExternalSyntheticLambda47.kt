/*
 * Binds a one-argument function and a stock item into a no-argument callback. Id 0 and every other
 * id send the same pair, function first, to two different PharmacyStockScreensKt handlers.
 */
package com.garreto.blood.shop.stock

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

public class PharmacyStockScreensKtExternalSyntheticLambda47(
    function: Function1<*, *>,
    item: StockItem,
    i: Int
) : Function0<Any?> {
    @JvmField public val `$r8$classId`: Int = i
    @JvmField public val `f$0`: Function1<*, *> = function
    @JvmField public val `f$1`: StockItem = item

    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> PharmacyStockScreensKt.`$r8$lambda$VuWu0oueOV_2slrdolRpxq3hCfk`(`f$0`, `f$1`)
            else -> PharmacyStockScreensKt.`$r8$lambda$WlUhjfSlBLqxT6xIAIPPqQ9gG8I`(`f$0`, `f$1`)
        }
    }
}
