/*
 * Renders a horizontal row of tab chips from (id, label) pairs, highlighting every chip whose id
 * equals selected and reporting clicks through onSelect. The class only holds data and the
 * callback; invoking it emits the Row, and each chip hands its text to PatientTabsRowLabel with
 * its selection flag.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * Row of patient tabs: one selectable surface per (id, label) pair, the one matching [selected] highlighted.
 */
internal class PatientTabsRowLambda(
    private val tabs: List<Pair<String, String>>,
    private val selected: String,
    private val colorScheme: ColorScheme,
    private val onSelect: (String) -> Unit
) {

    @Composable
    operator fun invoke() {
        // selectableGroup here, together with Role.Tab on each Surface, lets accessibility
        // services treat the chips as one tab set.
        Row(
            Modifier.padding(horizontal = 10.dp, vertical = 4.dp).selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An empty list gives an empty row; if no id matches selected, no chip is highlighted.
            tabs.forEach { (id, label) ->
                val isSelected = id == selected
                // Selection changes only the colors and border, and a click calls onSelect(id)
                // even on the chip that is already selected; the test tag for id "a1" is "sub_a1".
                Surface(
                    selected = isSelected,
                    onClick = { onSelect(id) },
                    modifier = Modifier.heightIn(min = 36.dp).semantics { role = Role.Tab }.testTag("sub_$id"),
                    shape = RoundedCornerShape(16.dp),
                    color = if (isSelected) colorScheme.primaryContainer else colorScheme.surfaceContainerLowest,
                    contentColor = if (isSelected) colorScheme.primary else colorScheme.onSurface,
                    border = BorderStroke(1.dp, if (isSelected) colorScheme.primary else colorScheme.surfaceVariant),
                ) { PatientTabsRowLabel(isSelected, label) }
            }
        }
    }
}
