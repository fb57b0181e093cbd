/*
 * Dispatches a one-argument call to one of nine static functions, passing along the MutableState
 * captured at construction. classId picks the target and, with it, the expected argument type: a
 * DisposableEffectScope, a Set, a String or a Context.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

/** Shared function object for one-argument lambdas capturing a state; [classId] selects which body runs. */
class FleetMapLambda4(
  private val classId: Int,
  private val state: MutableState<*>,
) : Function1<@ParameterName(name = "p0") Any?, @ParameterName(name = "p1") Any?> {
  /**
   * For ids 0 to 7 the state is the first argument. The fallback branch, taken by every other id,
   * passes the Context first and the state second.
   */
  override operator fun invoke(p1: Any?): Any? = when (classId) {
    0 -> FleetMapKt.`$r8$lambda$7QLqoy5zdj9WhIY6yNdt_0vJEMc`(state, p1 as DisposableEffectScope)
    // Ids 1 and 2 take a star-projected Set, so at runtime only the Set type is checked, not its
    // elements.
    1 -> `MyAmbulancesKt$MyAmbulancePage$6`.`$r8$lambda$QrpugSAyFvJIAlZk0c3TxjXTKew`(state, p1 as Set<*>)
    2 -> AmbDriverKt.`$r8$lambda$G2FiOA8yDwsCnLGX5ERS58Dd8BE`(state, p1 as Set<*>)
    3 -> AmbExpensesKt.`$r8$lambda$YfVO3XFaSl7jofngn05vQMzI00w`(state, p1 as kotlin.String)
    4 -> AmbExpensesKt.`$r8$lambda$g8zrU_H11Jw2tOS56mJFQep99gg`(state, p1 as kotlin.String)
    5 -> AmbScheduledKt.`$r8$lambda$J8O52sDLz2h7wViFkNjEEdiQt0A`(state, p1 as kotlin.String)
    6 -> AmbTripHistoryKt.`$r8$lambda$aqZja_FMJI4kep_wb8pMvvuCwb0`(state, p1 as kotlin.String)
    7 -> AmbulanceCallsSectionKt.`$r8$lambda$hu9Lpp4sXABFgFuCDkOdPB1V1q0`(state, p1 as kotlin.String)
    else -> FleetMapKt.`$r8$lambda$ilbMrKquFYJ7Dc0COpxuKcZiDtY`(p1 as Context, state)
  }
}
