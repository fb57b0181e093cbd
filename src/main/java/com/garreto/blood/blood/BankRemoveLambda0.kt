/*
 * Forwards its captured dialog state to removeBank when classId is 0, and to
 * bloodBankEditDialogLaunch for any other classId.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class BankRemoveLambda0(
  val scope: CoroutineScope,
  val busy: MutableState<Boolean>,
  val bank: BloodBank,
  val onGone: () -> Unit,
  val ask: MutableState<Boolean>,
  val err: MutableState<String?>,
  val classId: Int,
) : () -> Unit {
  override fun invoke() {
    // classId is fixed at construction, so each instance always takes the same branch.
    when (classId) {
      0 -> removeBank(scope, busy, bank, onGone, ask, err)
  else -> bloodBankEditDialogLaunch(scope, busy, bank, onGone, ask, err)
    }
  }

}
