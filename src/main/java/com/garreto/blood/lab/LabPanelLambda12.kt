/*
 * Runs one of fifteen no-argument bodies, each given the same MutableIntState, with classId
 * choosing which one. Ids 0 to 13 each map to one named call. Any other value, for example 14 or
 * -1, is not rejected and reaches collectorVisitsPartLambda.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableIntState

class LabPanelLambda12(
    // Picks the lambda body this instance stands for.
    val classId: Int,
    val state: MutableIntState
) : (() -> Any?) {
    override fun invoke(): Any? = when (classId) {
        0 -> intStateLambda(state)
        1 -> LabPanelLabRequestsTabLabCard1.labCardLambda(state)
        2 -> LabPanelMyLabPanel11.labPanelTabLambda(state)
        3 -> LabPanelMyLabPanel11.labPanelPageLambda(state)
        4 -> LabPanelMyLabPanel11.labCollectorLambda(state)
        5 -> LabPanelMyLabPanel11.labLookupLambda(state)
        6 -> LabPanelMyLabPanel12.labOrdersLambda(state)
        7 -> LabPanelMyLabPanel13.labInboxSelectLambda(state)
        8 -> LabPanelMyLabPanel13.labOrdersSelectLambda(state)
        9 -> LabPanelMyLabPanel13.labConnectionSelectLambda(state)
        10 -> LabPanelMyLabPanel13.labSetupSelectLambda(state)
        11 -> LabPanelMyLabPanel135.labSetupLambda(state)
        12 -> LabPricesEditorLabPricesScreen4.labPricesScreenLambda(state)
        13 -> LabRangesLabRangesScreen4.labRangesLambda(state)
        else -> collectorVisitsPartLambda(state)
    }
}
