/*
 * Routes one call to one of several top-level lambdas chosen by the stored id, casting both
 * captured values and the argument to that target's types. Every id except 0 goes to a line lambda
 * taking a callback, a PosLine and a String.
 */
package com.garreto.blood.shop.sale

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Runs one of the captured one-argument lambdas, chosen by [`$id`]. */
class SalesListLambda3(
    private val `$id`: Int,
    private val first: Any?,
    private val second: Any?,
) : (Any?) -> Any? {
  override fun invoke(arg: Any?): Any? =
    when (`$id`) {
      // The captured values are passed in swapped order: second as the int state, first as the
      // generic state.
      0 -> SalesListKt.lambdaInt(arg as Int, (second as MutableIntState), (first as MutableState<Int>))
      1 -> CounterSalePosKt.lambdaLineA(first as (PosLine) -> Unit, second as PosLine, arg as String)
      2 -> CounterSalePosKt.lambdaLineB(first as (PosLine) -> Unit, second as PosLine, arg as String)
      3 -> CounterSalePosKt.lambdaLineC(first as (PosLine) -> Unit, second as PosLine, arg as String)
      4 -> CounterSalePosKt.lambdaLineD(first as (PosLine) -> Unit, second as PosLine, arg as String)
      else -> CounterSalePosKt.lambdaLineE(first as (PosLine) -> Unit, second as PosLine, arg as String)
    }
}
