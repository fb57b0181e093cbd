/*
 * Renders checkbox rows for priced services, reading and writing one selection list of service
 * codes kept in a caller-owned MutableState. A row is checked when its code is in that list. A tap
 * writes a new list back, which recomposes the rows.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One toggleable row per service; at most 10 services can be chosen.
@Composable
internal fun ColumnScope.HomeServiceRows(
    services: List<Pair<String, Double?>>,
    chosen: MutableState<List<String>>,
) {
    // Each pair unpacks into a code and a nullable fee. The index only places dividers between
    // rows, with none above the first.
    services.forEachIndexed {
        i,
        (
            code,
            fee,
        ),
        ->
        if (i > 0) HorizontalDivider(
            modifier = Modifier.padding(horizontal = 14.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
        )
        // This value is read once per composition, and the click handler below uses the captured
        // value to choose between removing and adding.
        val sel = code in chosen.value
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .toggleable(
                    value = sel,
                    role = Role.Checkbox,
                    onValueChange = {
                        chosen.value = if (sel) {
                            // Appending and then taking the first 10 keeps earlier picks. With 10
                            // codes already chosen, the new code becomes the 11th and is dropped,
                            // so the tap leaves the selection unchanged.
                            chosen.value - code
                        } else {
                            (chosen.value + code).take(10)
                        }
                    },
                ).padding(horizontal = 14.dp)
                .semantics { testTag = "home_service_$code" },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null handler makes the checkbox display-only, so the whole row, box included,
            // handles taps through its toggleable modifier.
            Checkbox(
                checked = sel,
                onCheckedChange = null,
            )
            Spacer(Modifier.width(12.dp))
            // Weight fills the free width, pushing the fee text to the row's end.
            Text(
                HomeServices.label(code),
                fontSize = 15.sp,
                modifier = Modifier.weight(1f),
            )
            Text(
                HomeMoney.fee(fee),
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
