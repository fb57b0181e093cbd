/*
 * Shows who collects a home sample for a lab order and lets staff change it. LabCollectorPart asks
 * LabCollectorRules whether a pick is allowed, then draws either an exposed dropdown or a plain
 * note. The dropdown lists a nobody entry and then each team member; a pick closes the menu and
 * launches pickLabCollector in this part's coroutine scope. The busy and err states live here and
 * are written by pickLabCollector, so while a save runs the field is disabled and the menu stays
 * shut, and any failure text shows under the box.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.rx.LabCollectorRef
import com.garreto.blood.rx.LabOrder
import kotlinx.coroutines.launch

/**
 * Who collects a home sample: a dropdown of the lab's collectors while one may be chosen,
 * otherwise the line naming who collects (or collected) it. A team that failed to load offers a retry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LabCollectorPart(order: LabOrder, team: List<LabCollector>?, teamErr: String?, onRetry: () -> Unit, onChanged: () -> Unit) {
    val context = LocalContext.current
    // Coroutines launched here are cancelled when this part leaves the composition, which cancels
    // any pick still in progress.
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val open = remember { mutableStateOf(false) }
    val err = remember { mutableStateOf<String?>(null) }
    if (LabCollectorRules.canPick(order, team)) {
        // Expansion requests are ignored while a save is in progress, so a second pick cannot
        // start until busy is cleared.
        ExposedDropdownMenuBox(open.value, { if (!busy.value) open.value = it }) {
            LabCollectorMenuBoxContent(order.collector, busy, open, { c ->
                scope.launch { pickLabCollector(busy, err, order, c, context, onChanged) }
            }, team)
        }
        // Shows the last pick failure; pickLabCollector clears it at the start of each new pick.
        ErrorText(err.value)
    } else {
        LabCollectorText.line(order)?.let { SmallNote(it) }
        // The retry row appears only when the team is missing because loading failed and the visit
        // is still open; a null team with no error adds nothing.
        if (team == null && teamErr != null && LabCollectorRules.visitOpen(order)) LoadFailedRow(teamErr, onRetry)
    }
}

/** Content of the collector dropdown box: the anchor field and the menu. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.LabCollectorMenuBoxContent(
    chosen: LabCollectorRef?,
    busy: MutableState<Boolean>,
    open: MutableState<Boolean>,
    pick: (LabCollector?) -> Unit,
    team: List<LabCollector>?,
) {
    // With no collector assigned, the field shows the same nobody text as the first menu item.
    val name = chosen?.name ?: LabCollectorText.nobody()
    OutlinedTextField(
        value = name,
        onValueChange = {},
        readOnly = true, // not a text box—a single-select dropdown
        singleLine = true,
        enabled = !busy.value,
        label = { Text(LabCollectorText.whoCollects()) },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = open.value) },
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, !busy.value)
            .testTag("lab_collector_field"),
    )
    ExposedDropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
        // The nobody entry always comes first; choosing it passes null, which takes the current
        // collector off the order.
        DropdownMenuItem(
            text = { Text(LabCollectorText.nobody()) },
            onClick = { open.value = false; pick(null) },
            modifier = Modifier.testTag("lab_collector_none"),
        )
        // A null team leaves only the nobody entry in the menu.
        for (collector in team.orEmpty()) {
            DropdownMenuItem(
                text = { Text(collector.name) },
                onClick = { open.value = false; pick(collector) },
                modifier = Modifier.testTag("lab_collector_option"),
            )
        }
    }
}
