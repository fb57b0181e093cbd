/*
 * Captures a JSONArray and an Int. When invoked with a composer and a change value, it hands all
 * four to loadHom, trendImg, rottImg or cup, depending on classId.
 */
package com.garreto.blood.work.report

import androidx.compose.runtime.Composer

import org.json.JSONArray

// Shared lambda class; classId selects which lambda body runs.
class HomeLogKtExternalSyntheticLambda4(
    private val array: JSONArray,
    private val changed: Int,
    private val classId: Int,
) : Function2<Any?, Any?, Any?> {
  override fun invoke(composer: Any?, change: Any?): Any {
    // Ids 0, 1 and 2 map directly. Every other id runs cup, and a non-Int change makes the cast
    // throw.
    when (classId) {
      0 ->
          return loadHom(
              array,
              changed,
              composer as Composer?,
              change as Int,
          )
      1 ->
          return trendImg(
              array,
              changed,
              composer as Composer?,
              change as Int,
          )
      2 ->
          return rottImg(
              array,
              changed,
              composer as Composer?,
              change as Int,
          )
      else ->
          return cup(
              array,
              changed,
              composer as Composer?,
              change as Int,
          )
    }
  }

}
