/*
 * Shows row i of a fare chart draft and turns each edit into a whole new ChartDraft passed to
 * onChange, without changing the given row. Destination and amount edits rebuild the rows with
 * mapIndexed and replace only index i. A delete drops index i with filterIndexed. Because value is
 * the snapshot from this composition, the caller must feed the updated draft back in for later
 * edits to build on earlier ones.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

// One editable row of the fare chart: destination, fare amount and a delete button.
@Composable
internal fun FareChartRowContent(
    i: Int,
    district: String,
    row: RowDraft,
    onChange: (ChartDraft) -> Unit,
    value: ChartDraft,
    used: Set<String>,
) {
    Column(modifier = Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The label counts from one, so i = 0 shows "Destination 1". Names in used are passed as
        // excludeNames, and the tag is unique per row index.
        DestPicker(
            label = tr("Destination ${i + 1}", "গন্তব্য " + num(i + 1)),
            district = district,
            value = row.dest,
            onChange = { dest ->
                onChange(
                    value.copy(
                        rows = value.rows.mapIndexed { idx, r ->
                            if (idx == i) r.copy(dest = dest) else r
                        },
                    ),
                )
            },
            excludeNames = used,
            tag = "fare_dest_$i",
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Only the amount of row i changes, and its destination is kept.
            AmountField(
                tr("Fare", "ভাড়া"),
                row.amount,
                Modifier.weight(1.0f),
            ) { amount ->
                onChange(
                    value.copy(
                        rows = value.rows.mapIndexed { idx, r ->
                            if (idx == i) r.copy(amount = amount) else r
                        },
                    ),
                )
            }
            // Deleting index 1 from rows [A, B, C] gives [A, C]. C then has index 1, so its tag
            // becomes fare_dest_1. The icon has no content description.
            IconButton(
                onClick = { onChange(value.copy(rows = value.rows.filterIndexed { idx, _ -> idx != i })) },
                content = { Icon(imageVector = Icons.Filled.Delete, contentDescription = null) },
            )
        }
    }
}
