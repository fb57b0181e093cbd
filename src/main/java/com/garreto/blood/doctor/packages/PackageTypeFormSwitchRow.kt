/*
 * Draws a full-width row that flips the shared active flag when tapped anywhere on it, showing a
 * title, a state hint and a switch. The row's toggleable modifier owns the click and the Switch
 * only mirrors the value, so one tap changes the flag once and accessibility sees a single switch
 * role.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Строка с подписью, подсказкой о состоянии и переключателем активности типа пакета. */
@Composable
internal fun ColumnScope.PackageTypeFormSwitchRow(active: MutableState<Boolean>) {
    // The 48dp minimum height keeps the whole row a comfortably sized touch target; the test tag
    // is placed on the clickable row, not on the Switch.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .padding(horizontal = 6.dp)
            .toggleable(
                value = active.value,
                enabled = true,
                role = Role.Switch,
                onValueChange = { active.value = it },
            )
            .testTag("pkg_form_active"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // weight(1f) gives the text column all leftover width, which pushes the Switch to the
        // row's end.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(PkgText.canGive(), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
            // Both the hint text and its colour follow active: true gives the on text in green,
            // false gives the off text in onSurfaceVariant.
            Muted(
                if (active.value) PkgText.canGiveOn() else PkgText.canGiveOff(),
                color = if (active.value) PkgColors.green() else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // A null onCheckedChange leaves the Switch without its own click handling, so taps reach
        // the row's toggleable and the value is not flipped twice.
        Switch(checked = active.value, onCheckedChange = null)
    }
}
