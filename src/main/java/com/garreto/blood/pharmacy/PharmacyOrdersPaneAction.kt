/*
 * Wraps an action and three order states in a no-argument function object, so it can be passed as
 * a () -> Unit callback and forwarded to PharmacyOrdersPane2.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

/** Dispatches to one of two orders-pane actions, selected by [classId]. */
class PharmacyOrdersPaneAction(
  val action: () -> Unit,
  val firstState: MutableState<PrescriptionOrder?>,
  val secondState: MutableState<PrescriptionOrder?>,
  val thirdState: MutableState<PrescriptionOrder?>,
  val classId: Int,
) : Function0<Unit> {
  override operator fun invoke(): Unit =
    when (classId) {
      // Only classId 0 goes to runOrderAction. Every other value, negatives included, takes the
      // else branch, and both branches pass the same four arguments.
      0 ->
        PharmacyOrdersPane2.runOrderAction(
          action = action,
          `$order$delegate` = firstState,
          `$messenger$delegate` = secondState,
          `$confirmDecline$delegate` = thirdState,
        )
      else ->
        PharmacyOrdersPane2.runSecondaryOrderAction(
          action = action,
          `$order$delegate` = firstState,
          `$messenger$delegate` = secondState,
          `$confirmDecline$delegate` = thirdState,
        )
    }
}
