/*
 * Renders each action of a detail section as a button in a flow row. The button style is chosen by
 * the action's icon resource id, and DetailSectionButtonContent fills each button for its action.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.DetailSection
import com.garreto.blood.core.ui.OutlinedButton

/**
 * Flow row content renderer for detail-section action buttons.
 */

internal class DetailSectionFlowContent(
    private val section: DetailSection,
) {
    // Call actions get an outlined button, all others a filled one.
    @Composable
    operator fun invoke(
        scope: FlowRowScope,
    ) {
        // Buttons appear in the order of section.actions, and an empty list renders nothing.
        section.actions.forEach { action ->
            when (action.icon) {
                // Both branches use the action's onClick and the same 12.dp rounded shape, so only
                // the button style depends on the icon id.
                R.drawable.ic_call -> OutlinedButton(
                    onClick = action.onClick,
                    shape = RoundedCornerShape(12.dp),
                ) { DetailSectionButtonContent(action)(this) }
                else -> Button(
                    onClick = action.onClick,
                    shape = RoundedCornerShape(12.dp),
                ) { DetailSectionButtonContent(action)(this) }
            }
        }
    }
}
