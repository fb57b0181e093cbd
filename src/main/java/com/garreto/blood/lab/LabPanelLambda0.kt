package com.garreto.blood.lab

class LabPanelLambda0(
    // Picks the lambda body this instance stands for.
    val classId: Int
) : (() -> Any?) {
    /**
     * Any classId outside 0..3 runs the prices editor body.
     */
    override fun invoke(): Any? = when (classId) {
        0 -> labConnectionLambda()
        1 -> LabPanelMyLabPanel13.labInboxLambda()
        2 -> LabPanelMyLabPanel13.labOrdersLambda()
        3 -> labPanelLambda()
        else -> labPricesEditorLambda()
    }
}
