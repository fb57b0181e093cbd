/*
 * Renders an editable card for one lab result row, with a layout chosen by the row's fixed, long
 * and numeric settings. It never changes the row in place: every edit builds a copied EntryRow and
 * writes it back to rows[index], and recomposition then shows the new state. The auto argument
 * decides whether numeric rows get manual flag chips.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.settings.ChipRows

@Composable
internal fun LabEntryCard(
    scheme: ColorScheme,
    entry: EntryRow,
    index: Int,
    result: LabResult,
    rows: SnapshotStateList<EntryRow>,
    auto: String?
) {
    Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Fixed rows show the test name as read-only text. Other rows get an editable test field
        // capped at 80 characters.
        if (entry.fixed) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(result.test, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
                // The tag appears only when flagOf returns a non-blank flag.
                LabEntryRows.flagOf(entry).let { flag -> if (flag.isNotBlank()) Tag(RxNetText.flag(flag), scheme.errorContainer, scheme.onErrorContainer) }
            }
        } else {
            // Each callback replaces the list slot with a copy. Mutating the row instead would not
            // trigger recomposition of the list.
            OutlinedTextField(result.test, { rows[index] = entry.copy(r = result.copy(test = it.take(80))) }, Modifier.fillMaxWidth(), label = { Text("Test") }, singleLine = true)
        }
        // Long results get a multi-line field capped at 2000 characters. They skip the options,
        // unit, warning and non-numeric range or flag controls below.
        if (result.long) OutlinedTextField(result.result, { rows[index] = entry.copy(r = result.copy(result = it.take(2000))) }, Modifier.fillMaxWidth(), label = { Text("Result") }, minLines = 3)
        else {
            // Tapping the chip that is already selected clears the result. For example, when the
            // result is "positive", tapping "positive" sets it to "".
            if (entry.options.isNotEmpty()) ChipRows(entry.options, setOf(result.result), 4) { rows[index] = entry.copy(r = result.copy(result = if (result.result == it) "" else it)) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // When the key is blank, the test tag falls back to the index, so row 3 becomes
                // "lab_result_3".
                OutlinedTextField(result.result, { rows[index] = entry.copy(r = result.copy(result = it.take(60))) }, Modifier.weight(1f).testTag("lab_result_${result.key.ifBlank { index.toString() }}"), label = { Text("Result") }, singleLine = true, keyboardOptions = if (entry.numeric) KeyboardOptions(keyboardType = KeyboardType.Decimal) else KeyboardOptions.Default)
                // Fixed non-numeric rows show the unit as plain text, and hide it if it is blank.
                // Every other short row gets a unit field capped at 20 characters.
                if (entry.fixed && !entry.numeric) {
                    if (result.unit.isNotBlank()) {
                        Text(result.unit, Modifier.align(Alignment.CenterVertically), style = MaterialTheme.typography.bodyMedium)
                    }
                } else {
                    OutlinedTextField(result.unit, { rows[index] = entry.copy(r = result.copy(unit = it.take(20))) }, Modifier.weight(1f), label = { Text("Unit") }, singleLine = true)
                }
            }
            // The suspicious warning takes precedence, so the not-a-number warning shows only when
            // the row is not suspicious.
            if (LabEntryRows.suspicious(entry)) Text(LabSafetyText.suspicious(), Modifier.testTag("lab_row_suspicious"), color = scheme.tertiary, style = MaterialTheme.typography.bodySmall)
            else if (LabEntryRows.notNumber(entry)) Text(LabSafetyText.notNumber(), Modifier.testTag("lab_row_not_number"), color = scheme.tertiary, style = MaterialTheme.typography.bodySmall)
        }
        // Numeric rows get separate low and high fields instead of a free-text range.
        if (entry.numeric) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Normal", "স্বাভাবিক"), style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                // These values come from the stored text and drive isError, where a NaN parse
                // marks the field as invalid.
                val low = LabNumbers.rangeNum(entry.lowText)
                val high = LabNumbers.rangeNum(entry.highText)
                // Keep only digits and dots, then store both the text and its parsed value
                OutlinedTextField(entry.lowText, { v ->
                    val cleaned = v.filter { it.isDigit() || it == '.' }.take(10)
                    val parsed = LabNumbers.rangeNum(cleaned)
                    // A NaN parse is stored as a null bound, while lowText keeps the cleaned text
                    // so the error state stays visible.
                    rows[index] = entry.copy(r = result.copy(low = parsed?.takeUnless { it.isNaN() }), lowText = cleaned)
                }, Modifier.weight(1f), label = { Text("Low") }, singleLine = true, isError = low != null && low.isNaN(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                OutlinedTextField(entry.highText, { v ->
                    val cleaned = v.filter { it.isDigit() || it == '.' }.take(10)
                    val parsed = LabNumbers.rangeNum(cleaned)
                    rows[index] = entry.copy(r = result.copy(high = parsed?.takeUnless { it.isNaN() }), highText = cleaned)
                }, Modifier.weight(1f), label = { Text("High") }, singleLine = true, isError = high != null && high.isNaN(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            }
            // The hint shows only while both range fields are blank. A "child" hint picks the
            // adult hint with hintText, and any other non-empty hint picks the sex hint.
            if (entry.hint.isNotEmpty() && entry.lowText.isBlank() && entry.highText.isBlank()) SmallNote(if (entry.hint == "child") LabSafetyText.adultHint(entry.hintText) else LabSafetyText.sexHint())
            // Manual flag chips appear only when auto is null and a short result has been entered.
            // Each tap also sets flagSet to true.
            if (auto == null && !result.long && result.result.isNotBlank()) ChipRows(listOf("high", "low", "abnormal"), setOf(result.flag), 3, { RxNetText.flag(it) }) { selected -> rows[index] = entry.copy(r = result.copy(flag = if (result.flag == selected) "" else selected), flagSet = true) }
        } else if (!result.long) {
            // Short non-numeric rows take the range as free text capped at 60 characters.
            OutlinedTextField(result.range, { rows[index] = entry.copy(r = result.copy(range = it.take(60))) }, Modifier.fillMaxWidth(), label = { Text("Range") }, singleLine = true)
            // The toggle compares against the flag from flagOf rather than result.flag, so
            // deselecting matches what the chips display.
            val flag = LabEntryRows.flagOf(entry)
            ChipRows(listOf("high", "low", "abnormal"), setOf(flag), 3, { RxNetText.flag(it) }) { selected -> rows[index] = entry.copy(r = result.copy(flag = if (flag == selected) "" else selected), flagSet = true) }
        }
    }
}
