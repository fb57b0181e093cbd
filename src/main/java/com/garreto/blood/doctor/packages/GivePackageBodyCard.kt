/*
 * Renders one radio-style row for a package type. Tapping anywhere on the row writes the type's id
 * into the shared chosenId state, and the caller's on flag marks which row is selected. The row
 * shows the name above a muted line built from sessions, formatted price and valid days.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Selectable package-type row shown inside a PkgCard; clicking it selects the type.
@Composable
internal fun ColumnScope.PkgTypeCard(t: PkgType, on: Boolean, chosenId: MutableState<String?>) {
    // The 48dp minimum height keeps the whole row a usable touch target, and selectable makes the
    // row itself the radio element.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp)
            .selectable(selected = on, onClick = { chosenId.value = t.id }, role = Role.RadioButton)
            .testTag("pkg_give_type"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A null onClick leaves taps to the row, so one tap sets chosenId once.
        RadioButton(selected = on, onClick = null)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(t.name, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            Muted(PkgText.pkgLine(t.sessions, PkgLogic.money(t.price), t.validDays))
        }
    }
}
