/*
 * A no-argument function over a MutableState that holds a nullable JSONObject. On invoke it passes
 * that same state to one of five functions chosen by classId and returns their result.
 */
package com.garreto.blood.work.report

import androidx.compose.runtime.MutableState

import org.json.JSONObject

// Shared lambda class; classId selects which lambda body runs.
class HomeLogKtExternalSyntheticLambda7(
    private val classId: Int,
    private val state: MutableState<JSONObject?>,
) : Function0<Any?> {
  override fun invoke(): Any {
    // Ids 0 to 3 are explicit, and any other id runs reportSurveySheet$lambda$43.
    when (classId) {
      0 ->
          return `homeLogPkgPage$lambda$5`(
              state,
          )
      1 ->
          return `reportSurveySheet$lambda$45`(
              state,
          )
      2 -> return `homeLogRev$lambda$85`(
              state,
          )
      3 -> return `homeLogSave$lambda$87`(
              state,
          )
      else -> return `reportSurveySheet$lambda$43`(
              state,
          )
    }
  }

}
