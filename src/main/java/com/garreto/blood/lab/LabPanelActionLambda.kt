package com.garreto.blood.lab

import com.garreto.blood.rx.LabOrder

// One Function0 shared by several click handlers; classId selects which handler runs.
class LabPanelActionLambda(val captured: Any?, val classId: Int) : Function0<Any?> {

    /**
     * classId 0 and 1 need a Function1 capture, and any other value needs a LabOrder. A mismatched
     * capture throws ClassCastException.
     */
    override fun invoke(): Any? {
        return when (classId) {
            0 -> LabPanelMyLabPanel11.runAction(
                captured as Function1<*, *>
            )
            1 -> LabPanelMyLabPanel13.runAction(
                captured as Function1<*, *>
            )
            else -> LabRequestsTabLabCardAction.runAction(captured as LabOrder)
        }
    }
}
