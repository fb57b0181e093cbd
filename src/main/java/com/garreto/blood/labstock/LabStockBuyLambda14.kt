/*
 * Holds a purchase, a can, a map, two callbacks and an int. When it is called with a Composer and
 * an Int, it passes all of them to one of two handlers, chosen by an id given at construction.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composer

/** Composable content lambda; the body is chosen by [`$r8$classId`]. */
class `LabStockBuyKt$$ExternalSyntheticLambda14` : Function2<Any?, Any?, Any?> {
  @JvmField val `$r8$classId`: Int
  @JvmField val `f$0`: StockPurchase
  @JvmField val `f$1`: LabStockCan
  @JvmField val `f$2`: Map<*, *>
  @JvmField val `f$3`: Function0<*>
  @JvmField val `f$4`: Function0<*>
  @JvmField val `f$5`: Int

  constructor(
    purchase: StockPurchase,
    can: LabStockCan,
    map: Map<*, *>,
    function: Function0<*>,
    secondFunction: Function0<*>,
    flags: Int,
    classId: Int,
  ) {
    `$r8$classId` = classId
    `f$0` = purchase
    `f$1` = can
    `f$2` = map
    `f$3` = function
    `f$4` = secondFunction
    `f$5` = flags
  }

  /**
   * The first argument must be a Composer and the second an Int; any other types throw
   * ClassCastException before a handler is reached. Both branches pass the six captured values in
   * the same order, followed by the composer and the int.
   */
  override fun invoke(composerArg: Any?, changedArg: Any?): Any? =
    when (`$r8$classId`) {
      0 -> {
        val composer = composerArg as Composer
        val intValue = changedArg as Int
        val function = `f$4`
        val flags = `f$5`
        LabStockBuyKt.`$r8$lambda$8BcTd4kK_GWFTXmzvK7_9apsY4c`(`f$0`, `f$1`, `f$2`, `f$3`, function, flags,
          composer, intValue)
      }
      else -> {
        val composer = composerArg as Composer
        val intValue = changedArg as Int
        LabStockBuyKt.`$r8$lambda$bvJTZ5XI_o3Td_Rvz8CUBz1KVAA`(`f$0`, `f$1`, `f$2`, `f$3`, `f$4`, `f$5`, composer,
          intValue)
      }
    }
}
