/*
 * Renders one package type as a tappable header, a divider and a status row with an on/off switch,
 * then any error for that type. Tapping the header passes the type's id to onOpen. The errors and
 * shownActive maps are shared with the caller and keyed by type id. Flipping the switch records
 * the chosen state in shownActive and removes that type's error at once. It then launches
 * saveTypeActive on the given scope, which receives the same maps and onChanged.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.PackageTypeItem(
    onOpen: (String) -> Unit,
    type: PkgType,
    errors: SnapshotStateMap<String, String>,
    active: Boolean,
    scope: CoroutineScope,
    onChanged: (PkgType) -> Unit,
    shownActive: SnapshotStateMap<String, Boolean>,
) {
    // The 48dp minimum height keeps the header tall enough to tap, and the test tag lets UI tests
    // find it.
    val modifier =
        Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .testTag("pkg_type_open")
    Surface(
        onClick = { onOpen(type.id) },
        modifier = modifier,
        color = Color.Transparent,
    ) {
        // PackageTypeRowContent(type) returns a composable, which is invoked here inside the
        // transparent Surface.
        PackageTypeRowContent(type)()
    }
    HorizontalDivider(
        color = MaterialTheme.colorScheme.surfaceVariant,
    )
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Column(
            modifier =
                Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Both the label and its colour follow active: green when on, the muted surface colour
            // when off.
            val stateText = if (active) {
                PkgText.on()
            } else {
                PkgText.off()
            }
            Text(
                text = stateText,
                color = if (active) PkgColors.green() else MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Zero sales always show soldNone, whatever active is. Otherwise the switch state
            // picks the wording: sold 3 with active false gives soldOff(3), and with active true
            // gives sold(3).
            val soldText = if (type.sold == 0) PkgText.soldNone() else if (active) PkgText.sold(type.sold) else PkgText.soldOff(type.sold)
            Muted(
                soldText,
            )
        }
        // The toggle lambda is rebuilt only when type, scope or onChanged changes, so
        // recompositions otherwise reuse the same handler.
        val onCheckedChange = remember(type, scope, onChanged) {
            // Show the new state right away and clear the old error, then update in the background.
            val toggle = { checked: Boolean ->
                shownActive[type.id] = checked
                errors.remove(type.id)
                scope.launch {
                    saveTypeActive(
                        type = type,
                        on = checked,
                        shownActive = shownActive,
                        onChanged = onChanged,
                        errors = errors,
                    )
                }
                Unit
            }
            toggle
        }
        // The switch shows the active value passed in, not shownActive, and carries the type name
        // as its spoken description.
        Switch(
            checked = active,
            onCheckedChange = onCheckedChange,
            modifier =
                Modifier
                    .semantics(
                        mergeDescendants = false,
                        properties = {
                            contentDescription = PkgText.switchLabel(type.name)
                        },
                    )
                    .testTag("pkg_type_switch"),
        )
    }
    // Shows the message stored under this type's id, which each toggle removes before saving.
    ErrorText(errors[type.id])
}
