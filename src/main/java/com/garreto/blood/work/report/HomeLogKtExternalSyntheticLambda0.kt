/*
 * Wraps a JSONObject and an Int in one two-argument function object. When invoked, it passes them,
 * together with the composer and change arguments it receives, to one of ten report functions
 * chosen by classId. Every branch forwards the same four values in the same order and returns the
 * target's result unchanged.
 */
package com.garreto.blood.work.report

import androidx.compose.runtime.Composer

import org.json.JSONObject

// Shared lambda class; classId selects which lambda body runs.
class HomeLogKtExternalSyntheticLambda0(
    private val obj: JSONObject,
    private val changed: Int,
    private val classId: Int,
) : Function2<Any?, Any?, Any?> {
  /**
   * The composer argument goes through a nullable cast, so null is accepted. The change argument
   * must be an Int, and a null or any other type makes the cast throw before a target runs.
   */
  override fun invoke(composer: Any?, change: Any?): Any {
    // Ids 0 to 8 each name one target. Any other id, negative ones included, runs staff instead of
    // failing.
    when (classId) {
      0 ->
          return homeLogHat(
              obj,
              changed,
              composer as Composer?,
              change as Int,
          )
      1 ->
          return chambers(
              obj,
              changed,
              composer as Composer?,
              change as Int,
          )
      2 ->
          return chambersLambda38(
              obj,
              changed,
              composer as Composer?,
              change as Int,
          )
      3 ->
          return chambersLambda27(
              obj,
              changed,
              composer as Composer?,
              change as Int,
          )
      4 ->
          return chambersLambda31(
              obj,
              changed,
              composer as Composer?,
              change as Int,
          )
      5 ->
          return chambersDetail(
              obj,
              changed,
              composer as Composer?,
              change as Int,
          )
      6 ->
          return homeLogSection(
              obj,
              changed,
              composer as Composer?,
              change as Int,
          )
      7 ->
          return homeLogMetricChip(
              obj,
              changed,
              composer as Composer?,
              change as Int,
          )
      8 ->
          return homeLogPkgContent(
              obj,
              changed,
              composer as Composer?,
              change as Int,
          )
      else ->
          return staff(
              obj,
              changed,
              composer as Composer?,
              change as Int,
          )
    }
  }

}
