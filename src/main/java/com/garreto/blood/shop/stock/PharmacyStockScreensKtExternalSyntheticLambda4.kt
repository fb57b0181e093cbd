/*
 * Binds two states into a one-argument callback shared by six handlers in the stock, purchase and
 * supplier screens. The id picks both the target and the cast applied to the argument. Id 0
 * expects a StockDraft, ids 1 to 3 expect a String, and id 4 and any other id expect a StockItem.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState
import kotlin.jvm.functions.Function1

public class PharmacyStockScreensKtExternalSyntheticLambda4(
    state: MutableState<*>,
    state1: MutableState<*>,
    i: Int
) : Function1<Any?, Any?> {
    /**
     * Must match the argument the caller passes; for example, id 2 given a StockItem fails the
     * String cast.
     */
    @JvmField public val `$r8$classId`: Int = i
    @JvmField public val `f$0`: MutableState<*> = state
    @JvmField public val `f$1`: MutableState<*> = state1

    override fun invoke(o: Any?): Any? {
        return when (`$r8$classId`) {
            0 -> PharmacyStockScreensKt.`$r8$lambda$V27Me_ng9wOVcuoipaKvWNmBL0o`(`f$0`, `f$1`, o as StockDraft)
            1 -> `PharmacyPurchasesKt$PurchaseContent$8$1$1`.`$r8$lambda$PI0cDP_wxp_THwhqDhb34btMdq0`(`f$0`, `f$1`, o as String)
            2 -> `ShopSuppliersKt$SupplierPayDialog$2`.`$r8$lambda$SVJxdh1nUz39dOx_d3o_aINXguw`(`f$0`, `f$1`, o as String)
            3 -> `ShopSuppliersKt$SupplierReturnDialog$2`.`$r8$lambda$1N7dfv6JsuTMeqW438gkpaIgYYU`(`f$0`, `f$1`, o as String)
            4 -> PharmacyStockScreensKt.`$r8$lambda$5Ndx8Bz7nlCYaB_buDBJlmkYURA`(`f$0`, `f$1`, o as StockItem)
            else -> PharmacyStockScreensKt.`$r8$lambda$z7v7R214jdbeazMdajVW9U_6x2Y`(`f$0`, `f$1`, o as StockItem)
        }
    }
}
