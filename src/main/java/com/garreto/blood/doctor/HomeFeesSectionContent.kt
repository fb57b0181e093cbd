/*
 * Renders fee rows kept in one MutableState as (row, ticked, fee text) triples. Ticking a row and
 * typing a price each replace the whole list with a copy that has one new triple at that index, so
 * every edit gives the state a new value.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The per-service fees table. Each row is a service the doctor ticks and prices;
 * the price field is only editable while its row is ticked.
 */
@Composable
internal fun HomeFeesCardContent(rowsState: MutableState<List<Triple<HomeFeeRow, Boolean, String>>>) {
    // Delegating with by routes reads and writes of rows through rowsState, so assigning a new
    // list here is what triggers recomposition.
    var rows by rowsState
    val c = MaterialTheme.colorScheme
    Column(Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
        // Each triple is split into the service row, its ticked flag and its fee text, and idx is
        // the slot that this row's callbacks later overwrite.
        rows.forEachIndexed { idx, (row, on, fee) ->
            if (idx > 0) HorizontalDivider(color = c.surfaceVariant)
            Row(
                Modifier.fillMaxWidth().heightIn(min = 60.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The whole label area is the toggle target, at least 48dp tall, and toggling
                // flips only the flag while keeping the current fee text.
                Row(
                    Modifier.weight(1f).heightIn(min = 48.dp).toggleable(
                        role = Role.Checkbox, value = on,
                        onValueChange = { v ->
                            rows = rows.toMutableList().also { it[idx] = Triple(row, v, fee) }
                        }).testTag("home_fee_tick_${row.service}"),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onCheckedChange is null, so the Checkbox only shows the state and the
                    // enclosing toggleable row handles the taps.
                    Checkbox(checked = on, onCheckedChange = null)
                    Spacer(Modifier.width(10.dp))
                    Text(
                        row.name,
                        fontSize = 15.sp,
                        color = if (on) c.onSurface else c.onSurfaceVariant
                    )
                }
                // Typing keeps the ticked flag, and while the row is unticked the field is
                // disabled but its fee text stays in the list.
                HomeMoneyInput(fee, { f ->
                    rows = rows.toMutableList().also { it[idx] = Triple(row, on, f) }
                }, HomeSetText.feeOf(row.name), Modifier.width(120.dp), enabled = on,
                    testTag = "home_fee_${row.service}")
            }
        }
    }
}
