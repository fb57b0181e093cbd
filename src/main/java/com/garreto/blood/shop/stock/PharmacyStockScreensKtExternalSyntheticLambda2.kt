/*
 * Packs a state, a context and an int state into a no-argument callback. invoke passes all three
 * in that order to one of two PharmacyStockScreensKt handlers. The class id picks the handler: 0
 * picks the first and any other value the second.
 */
package com.garreto.blood.shop.stock

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function0

public class PharmacyStockScreensKtExternalSyntheticLambda2(
    state: MutableState<*>,
    context: Context,
    state1: MutableIntState,
    i: Int
) : Function0<Any?> {
    @JvmField public val `$r8$classId`: Int = i
    @JvmField public val `f$0`: MutableState<*> = state
    @JvmField public val `f$1`: Context = context
    @JvmField public val `f$2`: MutableIntState = state1

    override fun invoke(): Any? {
        return when (`$r8$classId`) {
            0 -> PharmacyStockScreensKt.`$r8$lambda$i4sWRok9dCFLATn6BiXDFOoUwiY`(`f$0`, `f$1`, `f$2`)
            else -> PharmacyStockScreensKt.`$r8$lambda$is0bdr2DB97_9lUnL5Qa7jEV2P0`(`f$0`, `f$1`, `f$2`)
        }
    }
}
