/*
 * Lets the shop turn a photo order into editable rows of medicine, quantity and price, choose an
 * arrival day and time, and accept the order. The rows live in a snapshot state list; on each
 * recomposition PhotoOrderRules.lines turns them into order lines, and a null result hides the
 * total and disables the button. EtaText.error checks the chosen time against the current clock.
 * photoAcceptSubmit gets the busy, error and ETA states together with the lines and onDone.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.launch

/** The shop answers a sent photo order: the lines it read off the photo, their prices and when it comes. */
@Composable
internal fun PhotoAcceptPart(order: PharmOrder, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The list starts with one empty row.
    val rows = remember { mutableStateListOf(PhotoOrderRules.Row()) }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Day 0 is the default; a null time means none was chosen, which produces no ETA error.
    val etaDay = remember { mutableIntStateOf(0) }
    val etaTime = remember { mutableStateOf<Pair<Int, Int>?>(null) }
    // Null while any line is incomplete, which keeps the accept button off.
    val lines = PhotoOrderRules.lines(rows)
    // Checked against the clock on every recomposition, and only when a time is set.
    val etaErr = etaTime.value?.let { EtaText.error(etaDay.intValue, it.first, it.second, System.currentTimeMillis()) }
    Column(Modifier.fillMaxWidth().testTag("photo_accept"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        rows.forEachIndexed { i, r ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each edit replaces the row at its index with a copy, and input is cut to 100
                // characters for the name, 6 for the quantity and 8 for the price.
                OutlinedTextField(r.name, { rows[i] = r.copy(name = it.take(100)) }, Modifier.weight(1f).testTag("photo_line_name_$i"),
                    label = { Text(tr("Medicine", "ওষুধ")) }, singleLine = true)
                OutlinedTextField(r.qty, { rows[i] = r.copy(qty = it.take(6)) }, Modifier.width(72.dp).testTag("photo_line_qty_$i"),
                    label = { Text(tr("Qty", "পরিমাণ")) }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                OutlinedTextField(r.price, { rows[i] = r.copy(price = it.take(8)) }, Modifier.width(88.dp).testTag("photo_line_price_$i"),
                    label = { Text(tr("Price", "দাম")) }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            }
        }
        Row {
            TextButton({ rows.add(PhotoOrderRules.Row()) }, Modifier.testTag("photo_line_add")) { Text(tr("Add a line", "লাইন যোগ করুন")) }
            // Shown only when there is more than one row, so this button never empties the list.
            if (rows.size > 1) TextButton({ rows.removeAt(rows.lastIndex) }) { Text(tr("Remove the last", "শেষেরটা বাদ দিন")) }
        }
        if (lines != null) {
            // The total is worked out from the parsed lines, so it appears only while every row is
            // complete.
            Text(tr("Total price", "মোট দাম") + ": ৳" + num(plainAmount(PhotoOrderRules.total(lines))),
                fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        }
        EtaChooser(etaDay.intValue, etaTime.value, { etaDay.intValue = it }, { etaTime.value = it })
        ErrorText(errorMsg.value)
        Button(
            onClick = { if (lines != null) scope.launch { photoAcceptSubmit(busy, errorMsg, etaTime, etaDay, order, lines, onDone) } },
            enabled = !busy.value && lines != null && etaErr == null,
            modifier = Modifier.fillMaxWidth().height(48.dp).testTag("photo_accept_btn"),
            shape = RoundedCornerShape(12.dp),
        ) { ButtonContent(busy.value, tr("Accept the order", "অর্ডার নিন"), R.drawable.ic_check_circle) }
    }
}
