package com.garreto.blood.lab

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.garreto.blood.invoice.LabBillsTab
import com.garreto.blood.rx.Lab

/** Bills tab content for the lab; the code opener shows above the bills when codes are on. */
class MyLabPanel13Bills(private val codes: Boolean, private val lab: Lab, private val reload: MutableIntState) {
    @Composable operator fun invoke() {
        // The opener shows above the bills only when codes is true; it increments reload.
        if (codes) LabCodeOpener { reload.intValue += 1 }
        LabBillsTab(lab.id, "bill")
    }
}
