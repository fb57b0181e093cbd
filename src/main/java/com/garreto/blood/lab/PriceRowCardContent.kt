/*
 * Draws one editable row of a lab price list: the test name with at most one note, a remove
 * button, price and report-time fields, optional report-time suggestion chips and an on/off
 * switch. It holds no state of its own and redraws only from the row it is given. Every edit goes
 * out through onChange as a function from the old PriceRow to a new one, and the caller applies
 * it. The caller also owns the price field's focus, whether the price shows an error, and whether
 * the chips are open, which it can set after onTatFocus. Text comes in English or Bangla through
 * tr.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import kotlin.text.take

/**
 * The body of a price-list row card, composed inside the card's [ColumnScope].
 */
@Suppress("LongMethod")
@Composable
internal fun PriceRowCardContent(
    card: ColumnScope,
    row: PriceRow,
    scheme: ColorScheme,
    banglaName: String,
    badPrice: Boolean,
    priceFocus: FocusRequester,
    tatOpen: Boolean,
    onChange: ((PriceRow) -> PriceRow) -> Unit,
    onTatFocus: () -> Unit,
    onRemove: () -> Unit,
) {
    // Start padding is 12dp but end padding only 4dp, so the remove button sits nearer the card
    // edge. The lower rows add 8dp at the end, giving 4 + 8 = 12dp to match the start.
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.fillMaxWidth().padding(start = 12.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
    ) {
        // Name, then one note under it: a warning for a test removed from the list, the
        // Bangla name, or an "Own test" mark for a test without a code. The remove
        // control sits at the trailing end.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // A row that is switched off dims its name. The switch label at the bottom follows
                // the same rule.
                val nameColor = if (row.on) scheme.onSurface else scheme.onSurfaceVariant
                Text(
                    row.name,
                    style = MaterialTheme.typography.bodyLarge,
                    color = nameColor,
                    fontWeight = FontWeight.SemiBold,
                )
                // Only the first true branch shows, so the order sets priority. A hidden row with
                // a null code shows only the removal warning. A row with a code, not hidden and
                // with no Bangla name shown gets no note at all.
                when {
                    row.hidden ->
                        Text(
                            tr(
                                "Removed from the test list — patients don't see it; save to keep it as your own test",
                                "পরীক্ষার ছক থেকে সরানো — রোগীরা দেখেন না; সেভ করলে নিজে লেখা হিসেবে থাকবে",
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = scheme.error,
                        )
                    isBangla() && banglaName.isNotBlank() ->
                        Text(
                            banglaName,
                            style = MaterialTheme.typography.bodySmall,
                            color = scheme.onSurfaceVariant,
                        )
                    row.code == null ->
                        Text(
                            tr("Own test", "নিজে লেখা"),
                            style = MaterialTheme.typography.bodySmall,
                            color = scheme.onSurfaceVariant,
                        )
                }
            }
            // At least 48dp tall.
            TextButton(onClick = onRemove, modifier = Modifier.heightIn(min = 48.dp)) {
                Text(tr("Remove", "সরাও"))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top, modifier = Modifier.padding(end = 8.dp)) {
            // The typed text is cut to its first 8 characters, so pasting "1234567890" stores
            // "12345678". The number keyboard does not stop other characters from being entered,
            // so only badPrice from the caller marks a bad value. The copy runs on whatever row
            // the caller passes to the transform.
            OutlinedTextField(
                value = row.price,
                onValueChange = { v -> onChange { it.copy(price = v.take(8)) } },
                label = { Text(tr("Price (৳)", "দাম (৳)")) },
                isError = badPrice,
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                modifier = Modifier.width(112.dp).focusRequester(priceFocus).testTag("lab_price_price"),
            )
            // Report text is capped at 30 characters. weight(1f) gives this field all the width
            // left after the fixed 112dp price field. onTatFocus runs each time the field gains
            // focus.
            OutlinedTextField(
                value = row.tat,
                onValueChange = { v -> onChange { it.copy(tat = v.take(30)) } },
                label = { Text(tr("Reports ready", "রিপোর্ট কবে দেবেন")) },
                singleLine = true,
                placeholder = { Text(tr("e.g. same day", "যেমন: একই দিনে")) },
                modifier = Modifier.weight(1f).onFocusChanged { if (it.isFocused) onTatFocus() },
            )
        }
        // The chips show only while the caller keeps tatOpen true. Focusing the field does not
        // open them directly.
        if (tatOpen) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.padding(end = 8.dp)) {
                // Picking a chip replaces the whole report text with that chip's text. This path
                // does not apply the 30-character cap that typing does.
                TatSuggestionChips(row.tat) { chip -> onChange { it.copy(tat = chip) } }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start, modifier = Modifier.padding(end = 8.dp)) {
            Text(
                if (row.on) tr("Done here now", "এখন হয়") else tr("Not now — patients don't see it", "এখন হয় না — রোগীরা দেখবেন না"),
                style = MaterialTheme.typography.bodyMedium,
                color = if (row.on) scheme.onSurface else scheme.onSurfaceVariant,
                modifier = Modifier.weight(1f),
            )
            // Flipping the switch only changes on. The row stays in the list, and the label above
            // says patients don't see it.
            Switch(
                checked = row.on,
                onCheckedChange = { v -> onChange { it.copy(on = v) } },
                modifier = Modifier.testTag("lab_price_on"),
            )
        }
    }
}
