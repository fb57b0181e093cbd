/*
 * Passes two ints to dayRangeIntsCallback, after refreshKey, from and error in that order, which
 * differs from the constructor's order.
 */
package com.garreto.blood.work.settings

/** Generated from [DaysOffPart]. */
class DaysOffPartKtLambda6(
  private val `$from`: androidx.compose.runtime.MutableState<*>,
  private val `$refreshKey`: androidx.compose.runtime.MutableIntState,
  private val `$error`: androidx.compose.runtime.MutableState<*>,
) : Function2<Int, Int, Unit> {
  override fun invoke(f: Int, t: Int) {
    dayRangeIntsCallback(`$refreshKey`, `$from`, `$error`, f, t)
  }
}
