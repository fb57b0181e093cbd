/*
 * Wraps one of two dialog submit handlers in a single () -> Job class. classId 0 runs
 * reasonReportDialog3Lambda0, and any other value runs ambulanceRequestReasonDialogLambda, both
 * with the same scope, states and callback.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

private class ReasonReportDialogAction(
  private val classId: Int,
  private val scope: CoroutineScope,
  private val state: MutableState<Boolean>,
  private val function: (Boolean, Boolean) -> Job,
  private val state1: MutableState<String>,
  private val state2: MutableState<String?>,
) : () -> Job {
  override fun invoke(): Job {
    return when (classId) {
      0 -> reasonReportDialog3Lambda0(scope, state, function, state1, state2)
      else -> ambulanceRequestReasonDialogLambda(scope, state, function, state1, state2)
    }
  }
}
