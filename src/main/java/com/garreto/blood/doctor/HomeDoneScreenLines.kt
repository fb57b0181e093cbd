/*
 * Lays out the done screen's charge lines: one row per label and amount pair in lines, then the
 * night and travel fee rows when the booking has those fees, then a button that appends a blank
 * line. Rows whose index is past the booked services get an editable name field, and earlier rows
 * show a fixed label. Each line edit copies the list, replaces one pair and writes the copy back
 * into lines. The night and travel amounts are kept in their own states, apart from the list.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.TextButton
import kotlin.Pair

@Composable
internal fun HomeDoneScreenLines(
    booking: HomeBooking,
    night: MutableState<String>,
    travel: MutableState<String>,
    lines: MutableState<List<Pair<String, String>>>,
) {
    run {
        val line = lines
        Column(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The index is kept with each pair because edits replace the entry at that position
            // and the editable check compares it with the booked service count.
            for (entry in line.value.withIndex()) {
                val (li, pair) = entry
                val (label, amt) = pair
                // Lines past the booked services were added here, so their names can be edited.
                val editable = li >= booking.services.size
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = 60.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (editable) {
                        // The new name replaces the pair at this index and keeps its current
                        // amount.
                        OutlinedTextField(label, { v: String ->
                            val copy = line.value.toMutableList()
                            // Names are cut to their first 100 characters before they are stored.
                            copy[li] = Pair(v.take(100), amt)
                            // A new list is assigned instead of changing the old one in place, so
                            // the state receives a different value and the change is seen.
                            line.value = copy
                        }, modifier = Modifier.weight(1f).testTag("home_line_name_$li"), shape = RoundedCornerShape(10.dp), singleLine = true, placeholder = { Text("  ") })
                    } else {
                        Text(label, modifier = Modifier.weight(1f), fontSize = 15.sp)
                    }
                    Spacer(Modifier.width(10.dp))
                    // An amount edit keeps the label this row was drawn with and writes a fresh
                    // copy of the list, the same way a name edit does.
                    HomeMoneyInput(amt, { v: String ->
                        val copy = line.value.toMutableList()
                        copy[li] = Pair(label, v)
                        line.value = copy
                    }, label, Modifier.width(120.dp), testTag = "home_line_$li")
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
            }
            // The fee rows appear only when the booking's fee is above zero, and they edit the
            // separate night and travel states.
            if (booking.nightFee > 0.0) DoneFeeRow(HomeBookText.night(), night.value, { night.value = it }, "home_fee_night")
            if (booking.travelFee > 0.0) DoneFeeRow(HomeBookText.travel(), travel.value, { travel.value = it }, "home_fee_travel")
            // The appended empty pair lands at the end of the list, past the booked services, so
            // its row gets an editable name field.
            TextButton(onClick = { line.value += Pair("", "") }, modifier = Modifier.heightIn(min = 48.dp).testTag("home_add_line"), content = { Text("+") })
        }
    }
}
