/*
 * Packs three captured values into a no-argument function whose constructor decides the branch.
 * The first constructor stores a context, a callback and a state for branch 0; the second stores a
 * callback, a state and a good for branch 1, reusing the same fields with different types.
 */
package com.garreto.blood.labstock

import android.content.Context

import androidx.compose.runtime.MutableState

/** No-argument lambda with captured values; the body is chosen by [`$r8$classId`]. */
class `LabStockBuyKt$$ExternalSyntheticLambda12` : Function0<Any?> {
  @JvmField val `$r8$classId`: Int
  @JvmField val `f$0`: Any?
  @JvmField val `f$1`: Any?
  @JvmField val `f$2`: MutableState<*>

  constructor(context: Context, function: Function0<*>, state: MutableState<*>) {
    `$r8$classId` = 0
    `f$0` = context
    `f$1` = function
    `f$2` = state
  }

  override fun invoke(): Any? =
    when (`$r8$classId`) {
      0 -> {
        val state = `f$2`
        LabStockBuyKt.`$r8$lambda$F359rl0uVxI6_0jYL6ds6geDjlA`(`f$0` as Context, `f$1` as Function0<*>, state)
      }
      else -> {
        val good = `f$1` as StockGood
        `LabStockItemsKt$LabStockItemsPage$6`.`$r8$lambda$LMsWbQU9ySGBnhyGpIPL1I5TdVQ`(
          `f$0` as Function1<*, *>,
          `f$2`,
          good,
        )
      }
    }

  /**
   * Places the good in `f$1` and the callback in `f$0`, so the else branch of invoke must cast
   * them back in that swapped order.
   */
  constructor(function: Function1<*, *>, state: MutableState<*>, good: StockGood) {
    `$r8$classId` = 1
    `f$0` = function
    `f$2` = state
    `f$1` = good
  }
}
