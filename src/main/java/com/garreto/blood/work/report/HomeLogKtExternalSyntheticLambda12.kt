/*
 * Captures a Boolean, a JSONObject and two Ints. On invoke, it forwards them, followed by the
 * composer and change arguments, to one of five functions picked by classId. Each target therefore
 * takes flag, obj, changed, defaults, composer and change in exactly that order.
 */
package com.garreto.blood.work.report

import androidx.compose.runtime.Composer

import org.json.JSONObject

// Shared lambda class; classId selects which lambda body runs.
class HomeLogKtExternalSyntheticLambda12(
    private val flag: Boolean,
    private val obj: JSONObject,
    private val changed: Int,
    private val defaults: Int,
    private val classId: Int,
) : Function2<Any?, Any?, Any?> {
  /**
   * Composer may be null, but change must be an Int or the cast throws.
   */
  override fun invoke(composer: Any?, change: Any?): Any {
    // Ids 0 to 3 select a named target, and any other id runs portraitChips.
    when (classId) {
      0 ->
          return homeLogHomeExpand(
              flag,
              obj,
              changed,
              defaults,
              composer as Composer?,
              change as Int,
          )
      1 ->
          return homeLogRevChip(
              flag,
              obj,
              changed,
              defaults,
              composer as Composer?,
              change as Int,
          )
      2 ->
          return dispenseExpand(
              flag,
              obj,
              changed,
              defaults,
              composer as Composer?,
              change as Int,
          )
      3 ->
          return homeLogWarnFooter(
              flag,
              obj,
              changed,
              defaults,
              composer as Composer?,
              change as Int,
          )
      else ->
          return portraitChips(
              flag,
              obj,
              changed,
              defaults,
              composer as Composer?,
              change as Int,
          )
    }
  }

}
