/*
 * Shows the fee choices for one queue row as a vertical radio group, one tappable row per entry
 * from pickOptions(chamber, row). A row counts as selected when its code equals picked; it then
 * shows in primary colour and semibold with a check icon. Taps go through onPickClickBody, which
 * calls onPick only for an unselected row. While busy is non-null every row is disabled, so no
 * pick can start until busy is null again.
 */
package com.garreto.blood.doctor.appointment

import com.garreto.blood.health.px

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

// Inline list of fee options; picking an unselected option reports it through onPick.
internal class InlinePick(
    private val chamber: QueueChamber,
    private val row: QueueRow,
    private val picked: String?,
    private val busy: String?,
    private val onPick: (QueueRow, String) -> Unit,
    private val scheme: androidx.compose.material3.ColorScheme
) {
    @androidx.compose.runtime.Composable
    operator fun invoke() {
        androidx.compose.foundation.layout.Column(
            modifier = androidx.compose.ui.Modifier.padding(vertical = 4.dp).selectableGroup(),
            verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
            horizontalAlignment = androidx.compose.ui.Alignment.Start,
        ) {
            // Each option unpacks into a code used for matching and the test tag, a main label and
            // an optional sub label.
            val opts = pickOptions(chamber, row)
            for ((code, main, sub) in opts) {
                // A null picked matches no code, so every row then shows as unselected.
                val selected = picked == code
                // Each row is at least 48dp tall and tagged "fee_pick_" plus its code. The click
                // lambda is remembered with selected, onPick, row and code as keys, so it is
                // rebuilt whenever any of them changes and never calls onPick with stale values.
                androidx.compose.foundation.layout.Row(
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(1.0f).heightIn(min = 48.dp).selectable(
                        selected = selected,
                        enabled = busy == null,
                        role = androidx.compose.ui.semantics.Role.RadioButton,
                        onClick = androidx.compose.runtime.remember(selected, onPick, row, code) {
                            { onPickClickBody(selected, onPick, row, code) }
                        },
                    ).padding(horizontal = 14.dp, vertical = 6.dp).testTag("fee_pick_" + code),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                ) {
                    androidx.compose.foundation.layout.Column(
                        modifier = androidx.compose.ui.Modifier.weight(1.0f),
                        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
                        horizontalAlignment = androidx.compose.ui.Alignment.Start,
                    ) {
                        androidx.compose.material3.Text(
                            text = main,
                            color = if (selected) scheme.primary else scheme.onSurface,
                            fontWeight = if (selected) androidx.compose.ui.text.font.FontWeight.SemiBold else androidx.compose.ui.text.font.FontWeight.Normal,
                            style = px(androidx.compose.material3.MaterialTheme.typography.bodyLarge, 15, 21),
                        )
                        // The second line appears only when the option carries a sub label, so
                        // rows without one are shorter.
                        if (sub != null) {
                            androidx.compose.material3.Text(
                                text = sub,
                                color = scheme.onSurfaceVariant,
                                style = small(),
                            )
                        }
                    }
                    // Only the matching row gets the 20dp check icon, so at most one row per
                    // distinct code shows it.
                    if (selected) {
                        com.garreto.blood.core.ui.AppIcon(
                            icon = com.garreto.blood.R.drawable.ic_done,
                            contentDescription = null,
                            androidx.compose.ui.Modifier.size(20.dp),
                            scheme.primary,
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Tapping the row that is already selected does nothing. For example, with picked "x",
         * tapping "x" is ignored, while tapping "y" calls onPick(row, "y"); the new code reaches
         * this list only through picked on a later composition.
         */
        private fun onPickClickBody(selected: Boolean, onPick: (QueueRow, String) -> Unit, row: QueueRow, code: String) {
            if (!selected) {
                onPick(row, code)
            }
        }
    }
}
