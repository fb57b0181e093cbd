/*
 * Fills the Call next action's content for one chamber.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.core.ui.ButtonContent

internal class NowCardMainButtonNext(
    private val busy: String?,
    private val c: QueueChamber
) {
    @Composable
    fun RowScope.Content() {
        // Marks busy only when busy equals QueueBusy.key for NEXT on this chamber.
        ButtonContent(
            busy == QueueBusy.key(TodayOp.NEXT, c, null),
            TodayText.callNext()
        )
    }
}
