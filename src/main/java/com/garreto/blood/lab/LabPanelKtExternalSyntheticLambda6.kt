/*
 * Holds two MutableStates and, when called without arguments, passes both in order to one of six
 * targets chosen by classId. Values 0 through 4 each have their own target, and every other value
 * falls to the LabRangesKt target.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

class LabPanelKtExternalSyntheticLambda6(
    val state: MutableState<Any?>,
    val state1: MutableState<Any?>,
    val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> LabPanelKt.`$r8$lambda$wCjUl4k1u6lH5g8JLsXr7ckn43M`(state, state1)

            1 -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$MmXiR2WhLyJcB2yQDVaCt9S7bYM`(state, state1)

            2 -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$9gbl1qPaxKEpZcjBC16osIMsJ08`(state, state1)

            3 -> CollectorVisitsKt.`$r8$lambda$1NJ8wr6u9giMsh92DAJ5HFAgC_0`(state, state1)

            4 -> LabPanelKt.`$r8$lambda$8e_CvVHHVmdSolCEkOY4_thMJMg`(state, state1)

            else -> LabRangesKt.`$r8$lambda$bWolxHJTxQuPx6VmhC8SW7UWMec`(state, state1)
        }
    }
}
