package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

/** Top bar of `LabReportEntryDialog`: the title with the patient's name;
 * back is ignored while a send is in progress. */
internal class LabReportTopBar(
    private val sentBefore: Boolean,
    private val order: LabOrder,
    private val onDismiss: () -> Unit,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // "Correct the report" appears once a report was sent before; either title is joined to
        // the patient name.
        val title = if (sentBefore) tr("Correct the report", "রিপোর্ট সংশোধন") else tr("Report", "রিপোর্ট")
        // While busy is true the back tap is dropped, not queued, so the dialog stays open
        // mid-send.
        BackTopBar(title + " · " + order.patientName, { if (!busy.value) onDismiss() })
    }
}
