/*
 * Holds an action and two MutableStates and, when called, passes all three in that order to one of
 * five targets picked by classId. Apart from case 0, every target sits in the LabRequestsTab$4
 * holder, and any value outside 0 to 3 reaches the last one.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

class LabPanelKtExternalSyntheticLambda8(
    val action: () -> Unit,
    val state: MutableState<Any?>,
    val state1: MutableState<Any?>,
    val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> LabPanelKt.`$r8$lambda$c8MVYjRUCqEiGVHuh28FMhZC2DU`(action, state, state1)

            1 -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$ZBmY_L4mGzukNnf0ChEGcYsoue4`(action, state, state1)

            2 -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$ukiG_ZpjIOO3x2P4uZ7l58aqs8w`(action, state, state1)

            3 -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$H96YFYU6DuQansYDYUxoACsC8x8`(action, state, state1)

            else -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$NMOXDdMEam_69_V_Mzjn0qGoIbk`(action, state, state1)
        }
    }
}
