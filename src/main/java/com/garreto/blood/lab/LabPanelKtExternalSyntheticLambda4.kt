/*
 * Wraps a single MutableState in a no-argument function object that forwards it to one fixed
 * target chosen by classId and returns that target's result. The targets live in LabPanelKt,
 * CollectorVisitsKt, LabRangesKt, LabPricesEditorKt and several nested holders, and each receives
 * the same state unchanged.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

class LabPanelKtExternalSyntheticLambda4(
    val classId: Int,
    val state: MutableState<Any?>,
) : () -> Any? {
    /**
     * classId is set once at construction, so every call on one instance reaches the same target.
     */
    override fun invoke(): Any? {
        // Values 0 through 22 each select their own target, and any other value, such as 23 or -1,
        // falls to the last branch, which gives 24 possible targets in all.
        return when (classId) {
            0 -> LabPanelKt.`$r8$lambda$Ne5MvFJnmsdZo1wmQd7ssub_VSw`(state)

            1 -> `CollectorVisitsKt$CollectorVisitDetail$6`.`$r8$lambda$JXAACoCAU_vGirjoNlmbtTs6lo0`(state)

            2 -> `LabCollectorsKt$LabCollectorPart$4$2`.`$r8$lambda$cJeZFzrfaz8SrAlqxmvlutLr2UA`(state)

            // Cases 3 through 8 share the LabRequestsTab$4 holder and differ only in the target
            // they call.
            3 -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$vdeGC6c8cx5hg6eeEKrU4MhLt6I`(state)

            4 -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$dz3EWjxwyd_2A_rikGtoylqEgJ8`(state)

            5 -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$sTPGBTW6UfCZgBqnn0ja_kyj5qY`(state)

            6 -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$mqMr3tB0mnPvcbJeJyTV_0mmm1k`(state)

            7 -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$DFjD084V2LypJ23Zq5ghAFobg00`(state)

            8 -> `LabPanelKt$LabRequestsTab$4`.`$r8$lambda$tijI7qA1kuZvYWCp3c8yDpB6Rko`(state)

            9 -> `LabPanelKt$MyLabPanel$10`.`$r8$lambda$exPMkOorRDbZoWUaSWcOHUVoSnU`(state)

            10 -> `LabPanelKt$MyLabPanel$10`.`$r8$lambda$s5D3_FiGWvJsV50yidyZYTr8Jls`(state)

            11 -> `LabPanelKt$MyLabPanel$12`.`$r8$lambda$AMV_tibEnYHSfdswfORnXkFjPsE`(state)

            12 -> `LabPricesEditorKt$LabPricesEditor$5`.`$r8$lambda$9LbGGxuwScSla20a0HwYy2JJ_bY`(state)

            13 -> `LabRangesKt$LabRangesEditor$2`.`$r8$lambda$G_guMNFEX8PvMzYro0QbNTwecEw`(state)

            14 -> `LabRangesKt$RangeEditorBody$7`.`$r8$lambda$e8T1iTj_RR2jdCk8AUOOaI6jsC4`(state)

            // Cases 15 to 22 and the final branch call top-level holders directly rather than
            // nested ones.
            15 -> CollectorVisitsKt.`$r8$lambda$xrtz7lYkkG3UAux4zi_gJsMpq3w`(state)

            16 -> LabPanelKt.`$r8$lambda$ipIHHMm0XxqL24ST24AEV4xMWM0`(state)

            17 -> LabPanelKt.`$r8$lambda$QUZ2piUMo4wd74xHg3_yu6va8R0`(state)

            18 -> LabPanelKt.`$r8$lambda$ez2J12xFmwcL26zqfBMnUR4P_Fo`(state)

            19 -> LabPanelKt.`$r8$lambda$OWntUJbviwrHXigkiHqafrzf5kk`(state)

            20 -> LabPanelKt.`$r8$lambda$M2EkuC_M4F4wmsgXPuFg07ZJZ_k`(state)

            21 -> LabPricesEditorKt.`$r8$lambda$tXpnGAmlanzucmbEOQP3M8HZoIE`(state)

            22 -> LabRangesKt.`$r8$lambda$LiXdqOb_L9Y3BgBF0rnrztvBnX8`(state)

            else -> LabRangesKt.`$r8$lambda$otNOe4esgDuBVk8_hssJO0DV5aI`(state)
        }
    }
}
