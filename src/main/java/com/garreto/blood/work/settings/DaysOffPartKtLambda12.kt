/*
 * Wraps the from and to states as a callback taking a nullable DayRange. classId 0 sends it to
 * dayRangeCallbackA, any other value to dayRangeCallbackB.
 */
package com.garreto.blood.work.settings

/** Generated from [DaysOffPart]. */
class DaysOffPartKtLambda12(
  private val `$from`: androidx.compose.runtime.MutableState<*>,
  private val `$to`: androidx.compose.runtime.MutableState<*>,
  private val `$classId`: Int,
) : Function1<DayRange?, Unit> {
  override fun invoke(range: DayRange?) {
    return when (`$classId`) {
      0 -> dayRangeCallbackA(`$from`, `$to`, range)
      else -> dayRangeCallbackB(`$from`, `$to`, range)
    }
  }
}
