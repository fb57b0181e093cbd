/*
 * Holds the arguments of one of five click handlers in shared untyped fields, so one class can
 * serve as several no-argument callbacks. The private primary constructor is reached only through
 * the five public ones. Each of those fixes classId and places its arguments in source, payload,
 * extra and target. invoke casts the fields back and forwards them in the callee's parameter
 * order. A change to any constructor's mapping must be mirrored in its invoke branch, or the casts
 * throw ClassCastException.
 */
package com.garreto.blood.rx

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.internal.ContextScope

// Dispatches to one of the captured action lambdas selected by classId;
// source, payload, extra and target hold different types depending on the constructor used
class RxStateActionLambda private constructor(
  val classId: Int,
  val source: Any,
  val firstState: MutableState<Any>,
  val payload: Any,
  val secondState: MutableState<Any>,
  val thirdState: MutableState<Any>,
  val extra: Any,
  val target: Any
) : Function0<Any?> {
  /**
   * The Context goes in source, the Rx in extra and the list in target. saveAlarmsAction gets them
   * back as context, rx, list, action and then the three states.
   */
  constructor(
    context: Context,
    rx: Rx,
    list: SnapshotStateList<Any>,
    action: () -> Unit,
    state: MutableState<Any>,
    state2: MutableState<Any>,
    state3: MutableState<Any>
  ) : this(
    2,
    context,
    state,
    action,
    state2,
    state3,
    rx,
    list
  )

  /**
   * Here source is the team member and the scope sits in payload, the reverse of the scope-first
   * constructors.
   */
  constructor(
    state: MutableState<Any>,
    rxTeamMember: RxTeamMember,
    scope: CoroutineScope,
    state2: MutableState<Any>,
    state3: MutableState<Any>,
    state4: MutableState<Any>,
    state5: MutableState<Any>
  ) : this(
    4,
    rxTeamMember,
    state,
    scope,
    state2,
    state3,
    state4,
    state5
  )

  /**
   * The LabOrder is stored in target and the action in payload. invoke returns them as order,
   * state4, action.
   */
  constructor(
    scope: CoroutineScope,
    state: MutableState<Any>,
    state2: MutableState<Any>,
    state3: MutableState<Any>,
    order: LabOrder,
    state4: MutableState<Any>,
    action: () -> Unit
  ) : this(
    1,
    scope,
    state,
    action,
    state2,
    state3,
    state4,
    order
  )

  /**
   * action is kept in target and action2 in payload. invoke passes target before payload, so
   * rxDetailAction receives them in the constructor's order.
   */
  constructor(
    scope: CoroutineScope,
    state: MutableState<Any>,
    rx: Rx,
    action: () -> Unit,
    action2: () -> Unit,
    state2: MutableState<Any>,
    state3: MutableState<Any>
  ) : this(
    3,
    scope,
    state,
    action2,
    state2,
    state3,
    rx,
    action
  )

  /**
   * Requires a ContextScope, since branch 0 casts source to that type rather than to
   * CoroutineScope.
   */
  constructor(
    scope: ContextScope,
    state: MutableState<Any>,
    tpl: RxTpl,
    state2: MutableState<Any>,
    state3: MutableState<Any>,
    state4: MutableState<Any>,
    state5: MutableState<Any>
  ) : this(
    0,
    scope,
    state,
    tpl,
    state2,
    state3,
    state4,
    state5
  )

  override fun invoke(): Any? {
    // Ids 0 to 3 have their own branches. Id 4 and any other value reach teamMemberAction.
    when (this.classId) {
      0 ->
        return RxTemplatesKt.launchTplAction(this.source as ContextScope, this.firstState, this.payload as RxTpl, this.secondState, this.thirdState, this.extra as MutableState<Any>, this.target as MutableState<Any>)
      1 ->
        return LabReleaseDialogLambda.releaseOrderAction(this.source as CoroutineScope, this.firstState, this.secondState, this.thirdState, this.target as LabOrder, this.extra as MutableState<Any>, this.payload as () -> Unit)
      2 ->
        return MedAlarmDialogLambda.saveAlarmsAction(this.source as Context, this.extra as Rx, this.target as SnapshotStateList<Any>, this.payload as () -> Unit, this.firstState, this.secondState, this.thirdState)
      3 ->
        return RxDetailDialogLambda.rxDetailAction(this.source as CoroutineScope, this.firstState, this.extra as Rx, this.target as () -> Unit, this.payload as () -> Unit, this.secondState, this.thirdState)
      else ->
        return RxTeamContentLambda.teamMemberAction(this.firstState, this.source as RxTeamMember, this.payload as CoroutineScope, this.secondState, this.thirdState, this.extra as MutableState<Any>, this.target as MutableState<Any>)
    }
  }
}
