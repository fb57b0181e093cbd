/*
 * A no-argument callback that opens one Rx by storing it in the shared open state.
 */
package com.garreto.blood.rx

internal class RxDoctorTabOpenAction(
  private val rx: Rx,
  private val open: androidx.compose.runtime.MutableState<Rx?>
) : () -> Unit {
  override fun invoke() {
    open.value = rx
  }
}
