/*
 * Wraps a single captured value in a no-argument function and forwards it to one of twelve
 * handlers, with the id set at construction choosing which. Ids 0 through 10 treat the value as a
 * MutableIntState; any other id treats it as a one-argument callback instead.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableIntState

/** No-argument lambda capturing one value; the body is chosen by [`$r8$classId`]. */
class `LabStockBuyKt$$ExternalSyntheticLambda3`(captured: Any?, classId: Int) : Function0<Any?> {
  /**
   * The id must agree with the captured value's type. For example, id 3 with a callback throws
   * ClassCastException on invoke, and so does id 11 with an int state.
   */
  @JvmField val `$r8$classId`: Int = classId
  @JvmField val `f$0`: Any? = captured

  override fun invoke(): Any? =
    when (`$r8$classId`) {
      0 -> LabStockBuyKt.`$r8$lambda$p0BypbeTSKj7cY_tkRdC1EdBV7M`(`f$0` as MutableIntState)
      1 -> `LabStockBuyKt$LabStockBuyPage$8`.`$r8$lambda$D7bVO0XtwjExc8dKNqm3KdGt8JY`(`f$0` as MutableIntState)
      2 -> `LabStockBuyKt$PurchaseFormDialog$3$1`.`$r8$lambda$SY_YIan2G9RnbVWL42H93dB05HM`(`f$0` as MutableIntState)
      3 -> `LabStockItemsKt$GoodDetail$8`.`$r8$lambda$l2zJ1pf59dZjyKPfj5XP8ztUHjk`(`f$0` as MutableIntState)
      4 -> `LabStockSuppliersKt$LabStockSuppliersPage$7`.`$r8$lambda$XH8mo69EBFDU7qmIvzi3OJH3QCM`(
        `f$0` as MutableIntState)
      5 -> LabStockCostKt.`$r8$lambda$xoRgySLAUySILUjTGpww9bT9bOI`(`f$0` as MutableIntState)
      6 -> LabStockItemsKt.`$r8$lambda$Rlegm13YnrHVPdrWUEzxIFC4a3M`(`f$0` as MutableIntState)
      7 -> LabStockShortUseKt.`$r8$lambda$jzh_U_lgEEKIs14LRYUPcnr_hFo`(`f$0` as MutableIntState)
      8 -> LabStockShortUseKt.`$r8$lambda$8YIAZsKM60XrP6Q4QkitpD3SmKk`(`f$0` as MutableIntState)
      9 -> LabStockSuppliersKt.`$r8$lambda$feFpXF0eKVi1HGUOQIxUzSMuoCs`(`f$0` as MutableIntState)
      // Id 10 is the last int-state branch; every id above it, or below 0, takes the callback path
      // that follows.
      10 -> LabStockSuppliersKt.`$r8$lambda$VqrQDIsVeskiQ_J0qk6M41waW3s`(`f$0` as MutableIntState)
      else -> `LabStockItemsKt$GoodDetailContent$1$3`.`$r8$lambda$FFPlHZavml86Scn6ADWrj_v3Ywo`(
        `f$0` as Function1<*, *>)
    }
}
