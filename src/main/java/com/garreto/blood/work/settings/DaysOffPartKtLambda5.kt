/*
 * Turns the confirm int state into a no-argument callback whose classId picks one of seven
 * handlers. 1 to 4 go to the picker callbacks on DaysOffPartKtDayRangeDialog4, while 0, 5 and
 * every other value go to the local int-state callbacks.
 */
package com.garreto.blood.work.settings

/** Generated from [DaysOffPart]. */
class DaysOffPartKtLambda5(
  private val `$classId`: Int,
  private val `$confirm`: androidx.compose.runtime.MutableIntState,
) : Function0<Unit> {
  override fun invoke() {
    return when (`$classId`) {
      0 -> intStateCallbackA(`$confirm`)
      1 -> DaysOffPartKtDayRangeDialog4.pickerCallbackA(`$confirm`)
      2 -> DaysOffPartKtDayRangeDialog4.pickerCallbackB(`$confirm`)
      3 -> DaysOffPartKtDayRangeDialog4.pickerCallbackC(`$confirm`)
      4 -> DaysOffPartKtDayRangeDialog4.pickerCallbackD(`$confirm`)
      5 -> intStateCallbackB(`$confirm`)
      else -> intStateCallbackC(`$confirm`)
    }
  }
}
