/*
 * Builds the lab's reference-range editing UI: a screen that loads the lab's saved ranges and the
 * test catalogue, lists tests with numeric parameters, and opens a dialog for one test's bounds.
 * The dialog holds typed bounds as text pairs in a map keyed by k(parameter key, sex), seeded from
 * the saved OwnRange entries. RangeEditorBodyContent reads and rewrites that shared map and a
 * per-parameter unit map. Save turns them into RangeSet values. After a save or reset, the
 * dialog's callback records the result kind and bumps a counter that reloads both lists.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallNote
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlin.math.floor



/**
 * Draws one editor block per parameter; vals and units belong to the dialog, and every edit
 * replaces the whole map so Compose sees a new value and recomposes. Any edit also clears infoMsg
 * so an earlier notice does not stay under changed fields.
 */
@Composable
internal fun ColumnScope.RangeEditorBodyContent(
    params: List<TestParam>,
    vals: MutableState<Map<String, Pair<String, String>>>,
    units: MutableState<Map<String, String>>,
    cs: ColorScheme,
    infoMsg: MutableState<String?>
) {
    Column(
        Modifier.fillMaxWidth().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start
    ) {
        // The divider is drawn only before the second and later parameters, so none appears above
        // the first.
        params.forEachIndexed { idx, p ->
            // Divider between parameters.
            if (idx > 0) androidx.compose.material3.HorizontalDivider()
            Column(
                Modifier.testTag("lab_range_param"),
                verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start
            ) {
                Text(
                    p.name + (if (p.unit.isBlank()) "" else " (${p.unit})"),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyLarge
                )
                // A blank standard range is shown as a dash rather than an empty note.
                SmallNote(tr("Standard: ", "ছকের মাত্রা: ") + LabSetupText.defRange(p).ifBlank { "—" })
                // sexes gives two rows ("male", "female") when the parameter has split standards
                // and no shared one, otherwise a single row keyed by "".
                sexes(p).forEach { sex ->
                    val pair = v(vals, p.key, sex)
                    val lo = pair.first
                    val hi = pair.second
                    // A NaN from parseNum marks the field red; a null result does not, so the
                    // field is not flagged as an error.
                    val loN = LabSetupText.parseNum(lo)
                    val hiN = LabSetupText.parseNum(hi)
                    // The placeholder shows the standard bound for this row; the unsplit row
                    // prefers p.r and falls back to p.m, then p.f.
                    val defHintRaw = when (sex) {
                        "male" -> p.m
                        "female" -> p.f
                        else -> p.r ?: p.m ?: p.f
                    }
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The sex label is shown only on split rows, since the single row's sex is
                        // "".
                        if (sex.isNotEmpty()) Text(
                            sexLabel(sex),
                            color = cs.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                        OutlinedTextField(
                            lo, {
                                // The other bound is re-read from vals.value instead of the
                                // captured pair, so it reflects the map's value at the time of
                                // this edit. Input is cut to 10 characters.
                                vals.value = vals.value + (k(p.key, sex) to Pair(it.take(10), v(vals, p.key, sex).second))
                                infoMsg.value = null
                            },
                            Modifier.weight(1f),
                            singleLine = true, isError = loN?.isNaN() == true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            label = { Text("Min") },
                            placeholder = { placeholderLow(defHintRaw) }
                        )
                        Text("–", color = cs.onSurfaceVariant)
                        OutlinedTextField(
                            hi, {
                                // Mirrors the low field: keeps the stored low, replaces the high,
                                // and cuts input to 10 characters.
                                vals.value = vals.value + (k(p.key, sex) to Pair(v(vals, p.key, sex).first, it.take(10)))
                                infoMsg.value = null
                            },
                            Modifier.weight(1f),
                            singleLine = true, isError = hiN?.isNaN() == true,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            label = { Text("Max") },
                            placeholder = { placeholderHigh(defHintRaw) }
                        )
                    }
                }
                // The unit is per parameter, shared by both sex rows, and is cut to 20 characters.
                OutlinedTextField(
                    units.value[p.key] ?: "", {
                        units.value = units.value + (p.key to it.take(20))
                        infoMsg.value = null
                    }, Modifier.fillMaxWidth()
                        .testTag("lab_range_unit_${p.key}"),
                    singleLine = true,
                    label = { Text("Unit") },
                    placeholder = { placeholderUnit(p) }
                )
            }
        }
    }
}


/**
 * The lab's own reference ranges: every catalogue test with number results, each opening an
 * editor where the lab keeps its own low/high bounds (per sex where the standard has two) or
 * goes back to the standard ones. Reports use the lab's ranges when set.
 */
@Composable
fun LabRangesScreen(onBack: () -> Unit, embedded: Boolean = false) {
    val cs = MaterialTheme.colorScheme
    // Reload counter: the LaunchedEffect keyed on it restarts the whole load after a retry or a
    // save.
    var tick by remember { mutableIntStateOf(0) }
    // Null means no catalogue yet; it stays null after a failed first load, which keeps the error
    // row on screen.
    var tests by remember { mutableStateOf<List<TestDef>?>(null) }
    var own by remember { mutableStateOf<List<OwnRange>>(emptyList()) }
    var loadErr by remember { mutableStateOf<String?>(null) }
    val find = remember { mutableStateOf("") }
    val sel = remember { mutableStateOf<TestDef?>(null) }
    // Per test code: "own" or "reset" as saved in this visit.
    val saved = remember { mutableStateOf<Map<String, String?>>(emptyMap()) }

    LaunchedEffect(tick) {
        try {
            // Ranges are fetched before tests, so if ranges fail the tests are not fetched either.
            own = LabSetupNet.ranges()
            tests = LabSetupNet.tests()
            loadErr = null
        } catch (e: Throwable) {
            // Ordinary cancellation is rethrown so the effect can stop when tick changes or the
            // screen leaves composition; a timeout is a subclass of CancellationException but is
            // shown as a load error instead.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            loadErr = e.userText()
        }
    }

    // Local copy so the null check below smart-casts.
    val list = tests
    Scaffold(topBar = { if (!embedded) BackTopBar(tr("Reference ranges", "রেফারেন্স মাত্রা"), onBack) }) { padding ->
        if (list == null) {
            Column(Modifier.fillMaxWidth().padding(padding).padding(16.dp)) {
                if (loadErr == null) LoadingBox() else LoadFailedRow(loadErr, { tick++ })
            }
        } else {
            // A test is listed only if it is not hidden, has at least one numeric parameter and
            // matches the search text.
            val shown = list.filter { t -> !t.hidden && t.params.any(LabSetupText::isNumeric) && LabSetupText.matches(t, find.value) }
            labRangesEditorContent(shown, cs, own, find, sel, saved)(padding)
        }
    }

    // The dialog shows while a test is selected. Its fields are remembered per test, so the reload
    // that tick++ triggers does not reseed an open dialog.
    sel.value?.let { t ->
        RangeEditorDialog(t, own, { sel.value = null }) { kind ->
            saved.value = saved.value + (t.code to kind)
            tick++
        }
    }
}

/** Edits one test's own ranges; Save keeps them, Reset goes back to the standard ones. */
@Composable
private fun RangeEditorDialog(test: TestDef, own: List<OwnRange>, onDismiss: () -> Unit, onSaved: (String) -> Unit) {
    val cs = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    // Only numeric parameters are edited, the same set Save walks, so each rendered row becomes
    // one RangeSet.
    val params = remember(test) { test.params.filter(LabSetupText::isNumeric) }
    // The fields start from the lab's saved ranges for this test.
    val vals = remember(test) {
        mutableStateOf(params.flatMap { p ->
            sexes(p).map { sex ->
                val o = own.firstOrNull { it.code == test.code && it.key == p.key && it.gender == sex }
                k(p.key, sex) to (o?.low?.let(::plain).orEmpty() to o?.high?.let(::plain).orEmpty())
            }
        }.toMap())
    }
    // The unit comes from the first saved range for this code and key, whatever its gender.
    val units = remember(test) {
        mutableStateOf(params.associate { p -> p.key to (own.firstOrNull { it.code == test.code && it.key == p.key }?.unit ?: "") })
    }
    // While busy, the buttons are disabled and outside dismissal is ignored.
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val resetting = remember { mutableStateOf(false) }
    // The same save function is handed to both the Save path and ResetRangesButton.
    val save: suspend (List<RangeSet>) -> Unit = { LabSetupNet.saveRanges(it) }

    FormDialog(
        test.name, { if (!busy.value) onDismiss() },
        {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Reset mode swaps the editor for a confirmation question; typed values stay in
                // vals.
                if (resetting.value) {
                    Text(tr("Go back to the standard ranges for this test?", "এই পরীক্ষার ছকের মাত্রায় ফিরবেন?"))
                } else {
                    RangeEditorBodyContent(params, vals, units, cs, infoMsg)
                }
                ErrorText(errorMsg.value)
                InfoText(infoMsg.value)
            }
        },
        {
            if (resetting.value) {
                // The reset button receives the same state holders and helpers, including ::sexes
                // and ::k.
                ResetRangesButton(scope, save, params, test, vals, units, onSaved, busy, errorMsg, infoMsg, resetting, ::sexes, ::k)
            } else {
                TextButton({
                    // Builds one RangeSet per row, in the same parameter and sex order as the
                    // editor, with "" for an unset unit.
                    val sets = params.flatMap { p ->
                        sexes(p).map { sex ->
                            val (lo, hi) = v(vals, p.key, sex)
                            RangeSet(test.code, p.key, LabSetupText.parseNum(lo), LabSetupText.parseNum(hi), sex, units.value[p.key] ?: "")
                        }
                    }
                    // Text that is not a number is marked on its field and nothing is sent.
                    if (sets.any { it.low?.isNaN() == true || it.high?.isNaN() == true }) {
                        errorMsg.value = tr("Write the ranges as numbers", "মাত্রা সংখ্যায় লিখুন")
                    } else {
                        // Runs in the dialog's coroutine scope; saveRanges gets busy, errorMsg and
                        // infoMsg to report progress and result, and onSaved for success.
                        scope.launch { saveRanges(busy, errorMsg, save, sets, onSaved, infoMsg) }
                    }
                }, enabled = !busy.value) { SaveButtonContent(busy)() }
            }
        },
        {
            if (resetting.value) {
                ClearResettingButton(resetting, busy)
            } else {
                Row {
                    // This only enters confirmation mode; nothing is reset until the confirm
                    // button is used.
                    TextButton({ resetting.value = true }, enabled = !busy.value) { Text(tr("Standard ranges", "ছকের মাত্রা")) }
                    TextButton(onDismiss, enabled = !busy.value) { Text(tr("Close", "বন্ধ করুন")) }
                }
            }
        },
    )
}

/** A parameter with separate male and female standards gets a row per sex; others one row (""). */
internal fun sexes(p: TestParam): List<String> =
    if (p.r == null && (p.m != null || p.f != null)) listOf("male", "female") else listOf("")

/** The key of one row of typed bounds. */
internal fun k(key: String, sex: String): String = if (sex.isEmpty()) key else "$key/$sex"

/** The typed low and high of one row; blank when nothing was typed. */
internal fun v(vals: MutableState<Map<String, Pair<String, String>>>, key: String, sex: String): Pair<String, String> =
    vals.value[k(key, sex)] ?: ("" to "")

/**
 * Unknown values are returned unchanged.
 */
internal fun sexLabel(sex: String): String = when (sex) {
    "male" -> tr("Male", "পুরুষ")
    "female" -> tr("Female", "নারী")
    else -> sex
}

/** Field text of a bound: whole values without a decimal part. */
private fun plain(v: Double): String = if (v == floor(v) && kotlin.math.abs(v) < 1e9) v.toLong().toString() else v.toString()

/**
 * Shows the standard low bound through plain; empty when there is no standard or no low.
 */
@Composable
internal fun placeholderLow(def: Pair<Double?, Double?>?) {
    Text(def?.first?.let(::plain).orEmpty())
}

/**
 * Shows the standard high bound through plain; empty when there is no standard or no high.
 */
@Composable
internal fun placeholderHigh(def: Pair<Double?, Double?>?) {
    Text(def?.second?.let(::plain).orEmpty())
}

/**
 * The standard unit is suggested until the lab types its own.
 */
@Composable
internal fun placeholderUnit(p: TestParam) {
    Text(p.unit)
}
