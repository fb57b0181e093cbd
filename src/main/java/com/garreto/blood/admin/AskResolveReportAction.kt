package com.garreto.blood.admin

import androidx.compose.runtime.MutableState

import com.garreto.blood.community.ReportedItem

/** Clears the reason and opens the confirmation for the given report. */
internal class AskResolveReportAction(
    private val item: ReportedItem,
    private val reason: MutableState<String>,
    private val confirm: MutableState<ReportedItem?>,
) : Function0<Unit> {
    override fun invoke() {
        // Clearing the reason first keeps a previous report's text out of this confirmation.
        reason.value = ""
        confirm.value = item
    }
}
