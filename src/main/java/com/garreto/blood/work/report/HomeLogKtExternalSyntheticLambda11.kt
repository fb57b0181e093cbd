/*
 * A no-argument function holding one MutableIntState. If classId is 0 it runs
 * homeLogSurvey$lambda$28 on that state, and for any other value it runs reportPgRing$lambda$20.
 */
package com.garreto.blood.work.report

import androidx.compose.runtime.MutableIntState

// Shared lambda class; classId selects which lambda body runs.
class HomeLogKtExternalSyntheticLambda11(
    private val classId: Int,
    private val state: MutableIntState,
) : Function0<Any?> {
  override fun invoke(): Any {
    when (classId) {
      0 ->
          return `homeLogSurvey$lambda$28`(
              state,
          )
      else -> return `reportPgRing$lambda$20`(
              state,
          )
    }
  }

}
