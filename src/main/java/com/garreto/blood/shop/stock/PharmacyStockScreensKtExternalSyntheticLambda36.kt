/*
 * Binds a function and a new-item input into a one-argument callback that expects a String. Ids 0
 * and 1 pick their own PharmacyStockScreensKt handlers, and every other id picks a third one.
 */
package com.garreto.blood.shop.stock

import kotlin.jvm.functions.Function1

public class PharmacyStockScreensKtExternalSyntheticLambda36(
    function: Function1<*, *>,
    input: NewItemInput,
    i: Int
) : Function1<Any?, Any?> {
    @JvmField public val `$r8$classId`: Int = i
    @JvmField public val `f$0`: Function1<*, *> = function
    @JvmField public val `f$1`: NewItemInput = input

    override fun invoke(o: Any?): Any? {
        return when (`$r8$classId`) {
            // An argument that is not a String fails this cast, and the same holds in every
            // branch.
            0 -> PharmacyStockScreensKt.`$r8$lambda$70iS1P0_uuz8MwE65fO_G0PilcA`(`f$0`, `f$1`, o as String)
            1 -> PharmacyStockScreensKt.`$r8$lambda$9ea6uieCfHs03bhhl6Y5JC62QgQ`(`f$0`, `f$1`, o as String)
            else -> PharmacyStockScreensKt.`$r8$lambda$ZwUWbY6yz_PiavDRv_wpGAAl2Nk`(`f$0`, `f$1`, o as String)
        }
    }
}
