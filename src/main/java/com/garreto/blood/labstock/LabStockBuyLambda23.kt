/*
 * Builds a one-argument function from four captured values, using three constructors that each fix
 * the branch id and lay the values into shared untyped fields. invoke casts those fields back to
 * the types its branch needs, so the field layout a constructor writes must match the branch it
 * selects.
 */
package com.garreto.blood.labstock

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

/** Single-argument lambda with captured values; the body is chosen by [`$r8$classId`]. */
class `LabStockBuyKt$$ExternalSyntheticLambda23` : Function1<Any?, Any?> {
  @JvmField val `$r8$classId`: Int
  @JvmField val `f$0`: Any?
  @JvmField val `f$3`: Any?
  @JvmField val `f$1`: MutableState<*>
  @JvmField val `f$2`: Any?

  constructor(context: Context, state: MutableState<*>, function: Function1<*, *>, secondState: MutableState<*>) {
    // Branch 1 expects a Context in `f$0`, the callback in `f$3` and the second state in `f$2`,
    // and it takes a StockGood argument.
    `$r8$classId` = 1
    `f$0` = context
    `f$3` = function
    `f$1` = state
    `f$2` = secondState
  }

  /**
   * `f$1` is passed to every branch without a cast, because its declared MutableState type already
   * fits each handler.
   */
  override fun invoke(arg: Any?): Any? =
    when (`$r8$classId`) {
      0 -> {
        val good = arg as StockGood
        val state = `f$1`
        val secondState = `f$2` as MutableState<*>
        LabStockBuyKt.`$r8$lambda$4mE77j53qa7M08g_5o1AHzXyVCs`(`f$0` as SnapshotStateList<*>, state, secondState,
          `f$3` as MutableIntState, good)
      }
      1 -> {
        val good = arg as StockGood
        val function = `f$3` as Function1<*, *>
        val state = `f$1`
        LabStockItemsKt.`$r8$lambda$_ERz5d304WLtxU4X0al6GXKPK0w`(`f$0` as Context, function, state,
          `f$2` as MutableState<*>, good)
      }
      else -> {
        val supplier = arg as LabSupplier
        val function = `f$2` as Function1<*, *>
        val state = `f$1`
        LabStockSuppliersKt.`$r8$lambda$b24jSFKEaksTRLmAwmC2UPyVwN4`(`f$0` as Context, function, state,
          `f$3` as MutableIntState, supplier)
      }
    }

  /**
   * Branch 2 stores the callback in `f$2` and the int state in `f$3`, the reverse of branch 1, and
   * it expects a LabSupplier argument.
   */
  constructor(context: Context, function: Function1<*, *>, state: MutableState<*>, intState: MutableIntState) {
    `$r8$classId` = 2
    `f$0` = context
    `f$2` = function
    `f$1` = state
    `f$3` = intState
  }

  /**
   * Branch 0 stores a list in `f$0` and the int state in `f$3`, and it receives a StockGood when
   * invoked.
   */
  constructor(list: SnapshotStateList<*>, state: MutableState<*>, secondState: MutableState<*>,
    intState: MutableIntState) {
    `$r8$classId` = 0
    `f$0` = list
    `f$1` = state
    `f$2` = secondState
    `f$3` = intState
  }
}
