/*
 * Passes the current busy flag and the sample-taken label to the shared button content inside a
 * button row, so the content recomposes when busy changes.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

internal class CollectorVisitDetailButtonContent(private val busy: MutableState<Boolean>) {
    @Composable
    public operator fun RowScope.invoke() {
        ButtonContent(busy.value, LabCollectorText.sampleTaken())
    }
}
