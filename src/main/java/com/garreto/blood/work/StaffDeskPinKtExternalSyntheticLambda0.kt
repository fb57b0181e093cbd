/*
 * Wraps a MutableIntState and a MutableState as a no-argument function. When called, classId 0
 * passes both to a StaffDeskPinKt body, and every other value passes them to a
 * ContactHubScreenList1 body, returning that body's result.
 */
package com.garreto.blood.work

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Shared lambda holder; classId selects which lambda body runs.
class StaffDeskPinKtExternalSyntheticLambda0(
    val classId: Int,
    val intState: MutableIntState,
    val state: MutableState<Any?>,
) : () -> Any? {
    override fun invoke(): Any? =
        when (classId) {
            0 -> StaffDeskPinKt.`$r8$lambda$HlU4wpNgpuGCuRI37Y_UZU4eazQ`(intState, state)
            else -> ContactHubScreenList1.`$r8$lambda$6ZveiszOkm6REvyB9EayfGz5Jzw`(intState, state)
        }
}
