/*
 * A no-argument callback bound to context: classId 0 runs medAlarmDialogLambda2, and any other
 * value runs MedAlarmDialog2.onTap.
 */
package com.garreto.blood.rx

import android.content.Context

/** MedAlarmDialog */
class MedAlarmDialogLambda9(
    val context: Context,
    val classId: Int,
) : Function0<Any> {
  override operator fun invoke() =
      when (classId) {
        0 ->
            medAlarmDialogLambda2(context)
        else ->
            MedAlarmDialog2.onTap(context)
      }
}
