package com.garreto.blood.core.ui

import com.garreto.blood.doctor.Hospital

// Click handler shared by the side navigation's sub-items and the add hospital dialog.
class SideNavLambda1(
  // The captured callback.
  private val onPick: (Any?) -> Unit,
  // A `WorkSubItem` when classId is 0, otherwise a `Hospital`.
  private val payload: Any?,
  // Which lambda body to run.
  private val classId: Int
) : Function0<Any?> {
  /**
   * Both classId 1 and every other value cast payload to Hospital, so a mismatched payload throws
   * ClassCastException.
   */
  override fun invoke(): Any? =
    when (classId) {
      // Passes the sub-item's key to the callback.
      0 -> onPick((payload as WorkSubItem).key)
      1 -> AddHospitalDialogCallbacks.onHospital(onPick, payload as Hospital)
      else -> AddHospitalDialogCallbacks.onHospitalSelected(onPick, payload as Hospital)
    }
}
