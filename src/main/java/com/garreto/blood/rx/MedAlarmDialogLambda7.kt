/*
 * Forwards a Compose call (composer, changed flags) to one of two dialog builders with the same
 * captured values: classId 0 uses medAlarmDialogLambda0, any other value uses
 * medAlarmDialogLambda1.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composer

/** MedAlarmDialog */
class MedAlarmDialogLambda7(
    val rx: Rx,
    val remind: Boolean,
    val onCancel: () -> Unit,
    val onConfirm: () -> Unit,
    val index: Int,
    val classId: Int,
) : Function2<Composer, Int, Any> {
  override operator fun invoke(composer: Composer, changed: Int) =
      when (classId) {
        0 ->
            medAlarmDialogLambda0(rx, remind, onCancel, onConfirm, index, composer, changed)
        else ->
            medAlarmDialogLambda1(rx, remind, onCancel, onConfirm, index, composer, changed)
      }
}
