/*
 * A no-argument callback holding a context, a stale list and a state. Its action is fixed by the
 * constructor used: (stale, context, state) sets classId 0 for MedAlarmStalePrompt4.onDismiss, and
 * (context, stale, state) sets classId 1 for MedAlarmStalePrompt5.onConfirm.
 */
package com.garreto.blood.rx

import android.content.Context

import androidx.compose.runtime.MutableState

/** MedAlarmStalePrompt */
class MedAlarmStalePromptLambda : Function0<Any> {
  val classId: Int
  val context: Context
  val stale: List<Rx>
  val state: MutableState<List<Rx>>

  /**
   * Only the argument order tells the two constructors apart, so swapping context and stale at a
   * call site picks the other action.
   */
  constructor(context: Context, stale: List<Rx>, state: MutableState<List<Rx>>) {
    classId = 1
    this.context = context
    this.stale = stale
    this.state = state
  }

  constructor(stale: List<Rx>, context: Context, state: MutableState<List<Rx>>) {
    classId = 0
    this.stale = stale
    this.context = context
    this.state = state
  }

  override operator fun invoke() =
      when (classId) {
        0 ->
            MedAlarmStalePrompt4.onDismiss(context, stale, state)
        else ->
            MedAlarmStalePrompt5.onConfirm(context, stale, state)
      }
}
