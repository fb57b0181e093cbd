package com.garreto.blood.core.ui

import androidx.compose.runtime.State

// Deferred lambda over either a captured state or a detail pane entry.
class AdaptiveLambda7(
  // A `State` when classId is 0, otherwise a `DetailPaneHost.Entry`.
  private val payload: Any?,
  // Which lambda body to run.
  private val classId: Int
) : Function0<Any?> {
  override fun invoke(): Any? =
    when (classId) {
      // The cast throws ClassCastException if payload does not match classId; any nonzero classId
      // takes the entry branch.
      0 -> stateLambda(payload as State<*>)
      else -> entryLambda(payload as DetailPaneHost.Entry)
    }
}
