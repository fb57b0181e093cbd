/*
 * Implements a one-argument function that forwards its argument to one of several static handlers
 * in this package, picking the handler by an integer fixed at construction. Each branch casts the
 * argument to the type its handler expects, so whoever builds the function must pair the id with
 * an argument of the matching type.
 */
package com.garreto.blood.labstock

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/** Single-argument lambda whose body is chosen by [`$r8$classId`]. */
class `LabStockBuyKt$$ExternalSyntheticLambda1`(classId: Int) : Function1<Any?, Any?> {
  /**
   * Selects the branch in invoke: ids 0 through 12 each map to one fixed handler, and every other
   * value, negative ones included, falls through to the supplier handler.
   */
  @JvmField val `$r8$classId`: Int = classId

  override fun invoke(arg: Any?): Any? =
    when (`$r8$classId`) {
      // A wrong argument type throws ClassCastException here before any handler runs; for example,
      // id 0 called with a String fails at this cast.
      0 -> LabStockBuyKt.`$r8$lambda$OHrKDtkHqqfYLs7LfGU0hhQM5Gg`(arg as StockPurchase)
      1 -> `LabStockBuyKt$PurchaseFormDialog$3$1`.`$r8$lambda$9hkFJSiEWzXvA_3zijxl1Mx1vPo`(arg as String)
      2 -> LabStockBuyKt.`$r8$lambda$gX5gb4UcPfoM4tw5ZwIKnaTKjCA`(arg as StockGood)
      3 -> LabStockBuyKt.`$r8$lambda$BCF_9KRtjEh8IPwRF3q190rugcc`(arg as StockGood)
      4 -> LabStockBuyKt.`$r8$lambda$kMvgLXHuPuunQOGBHJv_WVBZw8w`(arg as StockPurchase)
      5 -> LabStockItemsKt.`$r8$lambda$l6sHUv1F7IE2qfc53C5T32OPiA4`(arg as StockGood)
      6 -> LabStockItemsKt.`$r8$lambda$s2uMMU0aRw3KJBy2EWQSngrJM4I`(arg as StockGood)
      7 -> LabStockItemsKt.`$r8$lambda$XuPIBhNxa0vkOctASXeNQdV0QSo`(arg as StockGood)
      8 -> LabStockItemsKt.`$r8$lambda$_mzkWUqj0jZRh5OGwy4L7FxLlU8`(arg as StockGood)
      9 -> LabStockPaneKt.`$r8$lambda$evw66cmWQcwza_ejd4pLqg41PJI`(arg as SemanticsPropertyReceiver)
      10 -> LabStockShortUseKt.`$r8$lambda$1piUJa9pND6VPSjJPOJX7ORNgL4`(arg as StockMove)
      11 -> LabStockShortUseKt.`$r8$lambda$uypCUtw1HRWuLtVVufiOCLcOgGQ`(arg as ShortRow)
      12 -> LabStockShortUseKt.`$r8$lambda$m_wzpKZ1REMM2th0GEs9BpyJdWk`(arg as StockMove)
      else -> LabStockSuppliersKt.`$r8$lambda$7JPMxU5_G8GdjJ2jMkhHvqA3cQY`(arg as LabSupplier)
    }
}
