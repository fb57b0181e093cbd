/*
 * Shows a full-width outlined button on the ambulance detail view that opens the scheduling form.
 * Whether it shows is decided on every composition by schedOffered. Tapping it first passes
 * through LoginGate with the form's login requirement; after that the detail view closes and
 * schedFor carries the ambulance to the form.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.CareMode
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.work.MyWork

/** Schedule action on the detail view, shown only when schedOffered allows it. */
internal class AmbulanceSchedButton(
    private val ambulance: Ambulance,
    private val openAmb: MutableState<Ambulance?>,
    private val schedFor: MutableState<Ambulance?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val mine = MyWork.summary.value
        // Ids of the user's own ambulances, plus bizIds from staff roles of kind "ambulance"; the
        // set drops duplicates.
        val owned = mine.ambulances.map { it.id }.toSet() +
            mine.staffOf.filter { it.kind == "ambulance" }.map { it.bizId }
        // The third argument is true whenever CareMode.asUid holds a value; returning here draws
        // nothing.
        if (!schedOffered(ambulance, owned, CareMode.asUid.value != null)) return
        // Keyed on ambulance so a different car gets a new click handler.
        val openForm = remember(ambulance) {
            {
                LoginGate.require(SchedForm.login()) {
                    openAmb.value = null
                    schedFor.value = ambulance
                }
            }
        }
        OutlinedButton(
            onClick = openForm,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("amb_sched_open")
        ) { Text(SchedText.title()) }
    }
}
