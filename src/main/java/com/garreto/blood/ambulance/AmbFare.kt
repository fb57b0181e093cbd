/*
 * Shows and edits a car's fare list and picks trip destinations. FareChartEditor draws an
 * immutable ChartDraft and hands a changed copy to onChange on every edit, so the field values
 * only move when the caller stores that copy and passes it back. AmountField is the shared amount
 * input; it trims every edit to seven characters. DestPicker keeps its own state for the menu
 * dialog, the district-list dialog, the hospital text and the district search. It hands that state
 * to helper composables, which decide how each choice moves between the two dialogs and the
 * hospital text mode.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.CardDialog
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.Areas

/**
 * The fare list of a car: the fare inside its own upazila (once one is chosen), one row per
 * destination, and the extras for oxygen, ICU and night trips. Each edit hands a new draft to
 * [onChange]; checking it is [ChartDraft.build]'s job.
 */
@Composable
internal fun FareChartEditor(district: String?, upazilaId: Int?, draft: ChartDraft, onChange: (ChartDraft) -> Unit) {
    val context = LocalContext.current
    // The remember block runs Areas.ensure only on the first composition, before the Areas.upazila
    // lookup below reads area data.
    remember { Areas.ensure(context) }
    Column(Modifier.fillMaxWidth().testTag("fare_chart"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(tr("Fare list", "ভাড়ার তালিকা"), style = MaterialTheme.typography.labelLarge)
        // The local fare needs the base upazila; without one it is not asked.
        Areas.upazila(upazilaId)?.let { u ->
            AmountField(tr("Within ${u.label}", "${u.label}-এর মধ্যে"), draft.local, Modifier.fillMaxWidth()) {
                // The field shows draft.local, so typing only shows up once the caller has stored
                // this copy and passed it back in.
                onChange(draft.copy(local = it))
            }
        }
        draft.rows.forEachIndexed { i, row ->
            // A destination already on another row is not offered again.
            val used = draft.rows.filterIndexed { j, r -> j != i && r.dest != null }.map { it.dest!!.label() }.toSet()
            Surface(shape = MaterialTheme.shapes.medium, color = MaterialTheme.colorScheme.surfaceContainerLow) {
                FareChartRowContent(i, district.orEmpty(), row, onChange, draft, used)
            }
        }
        // The new row has no destination and an empty fare, so no other row's exclusion set grows
        // until a destination is picked for it.
        TextButton(
            onClick = { onChange(draft.copy(rows = draft.rows + RowDraft(null, ""))) },
            modifier = Modifier.heightIn(min = 48.dp).testTag("fare_add_row"),
        ) { Text(tr("Add a destination", "গন্তব্য যোগ করুন")) }
        // Each of the three extras gets weight 1f, so they split the row width evenly.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AmountField(tr("Oxygen +", "অক্সিজেন +"), draft.oxygen, Modifier.weight(1f)) { onChange(draft.copy(oxygen = it)) }
            AmountField(tr("ICU +", "আইসিইউ +"), draft.icu, Modifier.weight(1f)) { onChange(draft.copy(icu = it)) }
            AmountField(tr("Night +", "রাতে +"), draft.night, Modifier.weight(1f)) { onChange(draft.copy(night = it)) }
        }
    }
}

/** A whole-taka amount field; the text is kept as typed, at most 7 characters. */
@Composable
internal fun AmountField(label: String, value: String, modifier: Modifier, onChange: (String) -> Unit) {
    // Every edit is cut to its first seven characters, so pasting 12345678 leaves 1234567. The
    // field only shows what the caller passes back as value.
    OutlinedTextField(
        value, { onChange(it.take(7)) }, modifier,
        label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
    )
}

/**
 * Picks a destination: an upazila of [district], another district from the full list, or a
 * hospital by name (with the hospitals this device went to before as suggestions). Choices whose
 * label is in [excludeNames] are left out.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun DestPicker(
    label: String,
    district: String,
    value: Dest?,
    onChange: (Dest?) -> Unit,
    excludeNames: Set<String> = emptySet(),
    tag: String = "dest",
) {
    val context = LocalContext.current
    // open controls the menu dialog and listOpen controls the district-list dialog. The two are
    // separate flags.
    val open = remember { mutableStateOf(false) }
    val listOpen = remember { mutableStateOf(false) }
    // This state is remembered without keys, so it is seeded from value only once. If value later
    // changes from outside, hospital mode is not reset.
    val hospMode = remember { mutableStateOf(value?.kind == "hospital") }
    val hospText = remember { mutableStateOf(if (value?.kind == "hospital") value.name.orEmpty() else "") }
    val q = remember { mutableStateOf("") }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A null value or a blank label falls back to the picker's own label.
        OutlinedButton(onClick = { open.value = true }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag(tag)) {
            Text(value?.label()?.takeIf { it.isNotBlank() } ?: label)
        }
        if (hospMode.value) {
            OutlinedTextField(
                hospText.value,
                { t ->
                    hospText.value = t.take(80)
                    // The text is cut to 80 characters before it is trimmed. For example, "  ab "
                    // trims to "ab", which is two characters, so onChange gets null, while "abcd"
                    // gives a hospital Dest.
                    val s = hospText.value.trim()
                    // Free-text hospital names shorter than three characters clear the selection.
                    onChange(if (s.length >= 3) Dest(kind = "hospital", name = s) else null)
                },
                Modifier.fillMaxWidth().testTag("${tag}_hosp"),
                label = { Text(tr("Hospital name", "হাসপাতালের নাম")) }, singleLine = true,
            )
            // This remember sits inside the hospital-mode branch. Leaving that mode drops it, and
            // coming back reloads the recent hospitals. Entries with no name are dropped.
            val sugg = remember { RecentDest.load(context).filter { it.kind == "hospital" }.mapNotNull { it.name } }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) { DestPickerChipLambda(sugg, onChange, hospText)(this) }
        }
    }
    if (open.value) {
        // Keyed on district and excludeNames, the list is rebuilt when either changes. Excluded
        // upazilas are removed before the two fixed entries are appended, so those two entries are
        // always offered. For example, three upazilas with one excluded give four items.
        val items: List<Pair<String, Dest?>> = remember(district, excludeNames) {
            Areas.ensure(context)
            Areas.upazilasOf(district).map { Dest("upazila", upazilaId = it.id) }.map { it.label() to it }
                .filter { it.first !in excludeNames } +
                (tr("Another district…", "অন্য জেলা…") to Dest("pick")) +
                (tr("A hospital (write its name)", "হাসপাতাল (নাম লিখুন)") to null)
        }
        CardDialog(onDismiss = { open.value = false }, tag = "${tag}_menu") {
            Column(Modifier.padding(16.dp)) {
                Text(label, style = MaterialTheme.typography.titleMedium)
                // The 420 dp cap keeps a long upazila list scrolling inside the dialog.
                LazyColumn(Modifier.heightIn(max = 420.dp)) {
                    items(items.size) { i -> DestPickerItemsDefault4(items, onChange, open, listOpen, hospMode, hospText)(this, i) }
                }
                DestPickerCloseButton(open)()
            }
        }
    }
    if (listOpen.value) {
        val typed = q.value.trim()
        // This list is not remembered, so it is rebuilt on every recomposition while the dialog is
        // open. The search is trimmed and matched as a case-insensitive substring: "  ra " keeps
        // every label containing "ra". An empty search shows every district that is not excluded.
        val options = Districts.ALL.map { Dest("district", district = it.bn) }.map { it to it.label() }
            .filter { (_, l) -> l !in excludeNames && (typed.isEmpty() || l.contains(typed, ignoreCase = true)) }
        // Dismissing here clears only listOpen. The menu's open flag is not touched by this
        // callback.
        CardDialog(onDismiss = { listOpen.value = false }, tag = "${tag}_list") {
            Column(Modifier.padding(16.dp)) { DestPickerContent(options, onChange, q, open, listOpen, hospMode, hospText) }
        }
    }
}
