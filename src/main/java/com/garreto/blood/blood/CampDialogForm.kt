/*
 * Renders the camp entry form as a Compose column. It keeps no state of its own: it reads and
 * writes state objects owned by the dialog host, and the class is itself a composable function
 * value that the host calls like a lambda. The day, start and end buttons do not pick values
 * themselves. They only set picking to "day", "start" or "end", and the host is left to show a
 * picker and write the result back. Text and chip edits write straight into the shared states, and
 * the form ends with a note that depends on the bank's kind and the current error line.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import com.garreto.blood.listings.ListingExtras
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.AreaChips
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote

import java.time.LocalDate
import java.time.LocalTime

import kotlin.text.take

/** The camp form body (day + time + freeform place + area + blood
 *  groups + note) plus the legend line and error line of [CampDialog].
 *  Field values come in as state owned by the dialog host; the picker
 *  buttons only set [picking]. */
internal class CampDialogForm(
    private val bank: BloodBank,
    private val picking: MutableState<String?>,
    private val day: MutableState<LocalDate?>,
    private val start: MutableState<LocalTime?>,
    private val end: MutableState<LocalTime?>,
    private val place: MutableState<String>,
    private val err: MutableState<String?>,
    private val district: MutableState<String>,
    private val upazilaId: MutableState<Int?>,
    private val groups: MutableState<List<String>>,
    private val note: MutableState<String>,
) : @Composable () -> Unit {

    /**
     * The opt-in is needed for FlowRow, which lays out the blood group chips.
     */
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.testTag("camp_form"),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(CampText.day(), style = MaterialTheme.typography.labelLarge)
            // Each picker button shows its chosen value through toString, which for LocalDate is
            // the ISO year-month-day form. While the value is null it shows a fallback label, and
            // every button keeps a minimum height of 48dp.
            OutlinedButton(
                onClick = { picking.value = "day" },
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .testTag("camp_day"),
            ) { Text(day.value?.toString() ?: CampText.pick()) }
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both columns use weight(1f), so they split the row width evenly and the start
                // and end buttons are always the same width. Each button falls back to its own
                // heading text while its time is unset.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(CampText.starts(), style = MaterialTheme.typography.labelLarge)
                    OutlinedButton(
                        onClick = { picking.value = "start" },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .testTag("camp_start"),
                    ) { Text(start.value?.toString() ?: CampText.starts()) }
                }
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(CampText.ends(), style = MaterialTheme.typography.labelLarge)
                    OutlinedButton(
                        onClick = { picking.value = "end" },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .testTag("camp_end"),
                    ) { Text(end.value?.toString() ?: CampText.ends()) }
                }
            }
            // Newlines are replaced before truncating, so pasted text like "A\nB" becomes "A B"
            // and the 160 limit counts the result. The " *" in the label marks the place as
            // required.
            OutlinedTextField(
                value = place.value, onValueChange = {
                    // Single line, at most 160 characters; editing clears the error.
                    place.value = it.replace('\n', ' ').take(160)
                    err.value = null
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("camp_place"),
                singleLine = true,
                label = {
                    Text(
                        CampText.place() +
                            " *",
                    )
                },
                placeholder = { Text(CampText.placeHint()) },
            )
            Text(CampText.area(), style = MaterialTheme.typography.labelLarge)
            // The district state cannot hold null, so a null district from the callback is stored
            // as an empty string. The upazila id is stored as given, including null, and the
            // callback's third argument is ignored.
            AreaChips(
                district.value,
                upazilaId.value,
                null,
                { d, u, _ ->
                    district.value = d.orEmpty()
                    upazilaId.value = u
                },
                false,
                false,
            )
            Text(CampText.groups(), style = MaterialTheme.typography.labelLarge)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Tapping a chip toggles its group: a selected group is removed and an unselected
                // one is appended. The list therefore keeps tap order, so tapping "B+" then "A+"
                // gives ["B+", "A+"], and it never holds duplicates.
                ListingExtras.GROUPS.forEach { g ->
                    FilterChip(
                        selected = g in groups.value,
                        onClick = { groups.value = if (g in groups.value) groups.value - g else groups.value + g },
                        label = { Text(g) },
                        modifier = Modifier.heightIn(min = 48.dp),
                    )
                }
            }
            // The note is not single-line and is capped at 300 characters, so excess pasted text
            // is dropped. Unlike place edits, editing the note leaves err as it is.
            OutlinedTextField(
                value = note.value, onValueChange = { note.value = it.take(300) },
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("camp_note"),
                label = { Text(CampText.note()) },
            )
            // tellLine receives true only when bank.kind is exactly "org".
            SmallNote(CampText.tellLine(bank.kind == "org"))
            // Within this form, err is cleared only by edits to the place field.
            ErrorText(err.value)
        }
    }
}
