/*
 * Renders the scrolling body of the prescription editor dialog. RxEditorDialogBody4Lambda1
 * receives the dialog's state holders as fields, and its invoke delegates local vars to them, so
 * every edit writes back into state the caller also reads. Flags such as hasMeds, testsOn, exOn
 * and tplOn, together with mode, decide which sections are drawn. canGive gates the bottom give
 * button, whose click either sets errorMsg from ExForm.problem or sets confirm. RxGiveRow supplies
 * that last row, and RxPatientCard and LabeledField are small standalone pieces.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.data.DraftBackNote
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SectionTitle
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.doctor.Practice
import com.garreto.blood.settings.ChipRows
import org.json.JSONObject

/**
 * Plain values such as needWeight, weightKg and weightOk are computed by the caller and not
 * recomputed here. Editing the weight text only updates weightState, and the derived flags change
 * when the caller builds this object again with new values.
 */
internal class RxEditorDialogBody4Lambda1(
    private val draft: JSONObject?,
    private val hasMeds: Boolean,
    private val needWeight: Boolean,
    private val weightKg: Double?,
    private val tplOn: Boolean,
    private val tpl: TplState,
    private val mode: Practice.RxMode,
    private val meds: SnapshotStateList<RxMed>,
    private val testsOn: Boolean,
    private val tests: SnapshotStateList<String>,
    private val exOn: Boolean,
    private val exRows: SnapshotStateList<ExForm>,
    private val exLib: ExPhotoLib,
    private val rules: Practice.RxRules,
    private val chambers: List<String>,
    private val booked: Boolean,
    private val tplBody: RxTplBody,
    private val weightOk: Boolean,
    private val nameState: MutableState<String>,
    private val ageState: MutableState<String>,
    private val inMonthsState: MutableState<Boolean>,
    private val genderState: MutableState<String>,
    private val weightState: MutableState<String>,
    private val allergyState: MutableState<String>,
    private val notesTouchedState: MutableState<Boolean>,
    private val pregnantState: MutableState<Boolean>,
    private val complaintsState: MutableState<String>,
    private val findings: SnapshotStateMap<String, String>,
    private val diagnosisState: MutableState<String>,
    private val editMedState: MutableState<Int?>,
    private val testInputState: MutableState<String>,
    private val pickPlaceState: MutableState<Boolean>,
    private val testPlaceState: MutableState<String>,
    private val testPlaceIdState: MutableState<String?>,
    private val exActiveState: MutableState<Int?>,
    private val adviceState: MutableState<String>,
    private val followDaysState: MutableIntState,
    private val pickFollowState: MutableState<Boolean>,
    private val followNoteState: MutableState<String>,
    private val chamberState: MutableIntState,
    private val errorMsgState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
    private val confirmState: MutableState<Boolean>,
) {
    // innerPadding is applied before verticalScroll, so the scroll area sits inside the scaffold
    // insets. The second 16.dp padding is inside the scrolled content.
    @OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(innerPadding: PaddingValues) {
        // Each delegated var reads its holder, which subscribes this composable to it, and
        // assigning writes back into the shared holder. busy is a val because this body only reads
        // it.
        var name by nameState
        var age by ageState
        var inMonths by inMonthsState
        var gender by genderState
        var weight by weightState
        var allergy by allergyState
        var notesTouched by notesTouchedState
        var pregnant by pregnantState
        var complaints by complaintsState
        var diagnosis by diagnosisState
        var editMed by editMedState
        var testInput by testInputState
        var pickPlace by pickPlaceState
        var testPlace by testPlaceState
        var testPlaceId by testPlaceIdState
        var exActive by exActiveState
        var advice by adviceState
        var followDays by followDaysState
        var pickFollow by pickFollowState
        var followNote by followNoteState
        var chamber by chamberState
        var errorMsg by errorMsgState
        val busy by busyState
        var confirm by confirmState

        Column(Modifier.fillMaxSize().padding(innerPadding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // optBoolean returns false for a missing key, so any draft without "again" set to true
            // shows the note.
            if (draft != null && !draft.optBoolean("again")) DraftBackNote()
            SectionTitle(tr("Patient", "রোগী"))
            // take(80) truncates pasted text instead of rejecting it.
            OutlinedTextField(name, { name = it.take(80) }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(tr("Name", "নাম")) })
            // Age, counted in years or in months
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Non-digits are dropped, then the text is capped at 2 digits in months or 3 in
                // years, so typing "1a234" in years gives "123". The cap applies only when the
                // field next changes, so switching unit leaves an age already typed as it is.
                OutlinedTextField(age, { age = it.filter { c -> c.isDigit() }.take(if (inMonths) 2 else 3) },
                    Modifier.width(100.dp), singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    label = { Text(if (inMonths) tr("Months", "মাস") else tr("Years", "বছর")) })
                // Exactly one chip is ever selected. Any tap sets inMonths to whether the tapped
                // key is "m", so tapping the selected chip again keeps it selected.
                ChipRows(listOf("y", "m"), setOf(if (inMonths) "m" else "y"), maxPerRow = 2,
                    label = { if (it == "m") tr("Months", "মাস") else tr("Years", "বছর") },
                    onToggle = { inMonths = it == "m" })
            }
            // Tapping the picked sex again clears it.
            ChipRows(listOf("male", "female"), setOf(gender), maxPerRow = 2,
                label = { RxText.gender(it) },
                onToggle = { gender = if (gender == it) "" else it })
            if (hasMeds) {
                // Only digits and dots are kept, up to 5 characters, for example "12.5". The text
                // is not parsed here, so it may still fail to be a number, and weightKg comes from
                // the caller.
                OutlinedTextField(weight, { weight = it.filter { c -> c.isDigit() || c == '.' }.take(5) },
                    Modifier.width(140.dp).testTag("rx_weight"), singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    label = { Text(tr("Weight (kg)", "ওজন (কেজি)")) },
                    isError = needWeight && weightKg == null)
                // Uses the same condition as the field's isError, so the note and the red outline
                // appear together.
                if (needWeight && weightKg == null)
                    SmallNote(tr("Needed for a child under 12", "১২ বছরের নিচে ওজন লাগবে"))
                // Editing the allergy sets notesTouched, as the pregnancy checkbox below also
                // does.
                OutlinedTextField(allergy, { allergy = it.take(200); notesTouched = true }, Modifier.fillMaxWidth().testTag("rx_allergy"),
                    singleLine = true, label = { Text(tr("Drug allergy", "ওষুধের অ্যালার্জি")) },
                    placeholder = { Text(tr("Printed on every slip", "প্রতিটি প্রেসক্রিপশনে ছাপা হবে"),
                        style = MaterialTheme.typography.labelSmall) })
                // Shown for any gender other than exactly "male", including when no gender is
                // picked yet.
                if (gender != "male") Row(verticalAlignment = Alignment.CenterVertically) {
                    Checkbox(pregnant, { pregnant = it; notesTouched = true })
                    Text(tr("Pregnant", "গর্ভবতী"))
                }
            }
            if (tplOn) TplPickRow(tpl, RxTplText.word(mode))

            if (hasMeds) {
                OutlinedTextField(complaints, { complaints = it.take(1000) },
                    Modifier.fillMaxWidth().testTag("rx_complaints"),
                    label = { Text(tr("Complaints", "অভিযোগ")) }, minLines = 2)

                Text(tr("Findings", "পরীক্ষায় পাওয়া"), style = MaterialTheme.typography.labelLarge)
                // Lays the finding fields out with at most three per row.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp), maxItemsInEachRow = 3) {
                    // One short field per finding; the map holds what was written under its key.
                    RxText.FINDINGS.forEach { key ->
                        OutlinedTextField(findings[key] ?: "", { findings[key] = it.take(40) },
                            Modifier.width(110.dp).testTag("rx_finding_$key"), singleLine = true,
                            label = { Text(RxText.finding(key)) })
                    }
                }
                OutlinedTextField(diagnosis, { diagnosis = it.take(500) }, Modifier.fillMaxWidth(),
                    label = { Text(tr("Diagnosis", "রোগ নির্ণয়")) })

                SectionTitle(tr("Medicines", "ওষুধ"))
                if (mode == Practice.RxMode.FREE) SmallNote(
                    tr("Write each medicine as you would on paper — no drug list, no pharmacy sending.",
                        "প্রতিটা ওষুধ কাগজে যেমন লেখেন তেমন লিখুন — ওষুধের তালিকা বা ফার্মেসিতে পাঠানো নেই।"))
                // Tapping a card sets editMed to that medicine's index in meds.
                meds.forEachIndexed { i, m ->
                    Card(onClick = { editMed = i }, Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text(m.name, style = MaterialTheme.typography.bodyLarge)
                        }
                    }
                }
                // In FREE mode the duplicate check is skipped. Otherwise RxWarn.same returns pairs
                // of medicines, and each pair becomes one warning line.
                val same = if (mode == Practice.RxMode.FREE) emptyList()
                           else RxWarn.same(meds.toList())
                if (same.isNotEmpty()) WarnBox(same.map { (a, b) ->
                    tr("${a.name} and ${b.name} are the same medicine", "${a.name} আর ${b.name} একই ওষুধ")
                })
                // -1 opens the editor for a new medicine
                OutlinedButton(onClick = { editMed = -1 }, Modifier.fillMaxWidth().testTag("rx_add_med")) {
                    Text("+ " + tr("Add medicine", "ওষুধ যোগ করুন")) }

                if (testsOn) {
                    SectionTitle(tr("Tests", "পরীক্ষা"))
                    // Common tests first, then the ones typed in by hand
                    val suggest = RxText.COMMON_TESTS + tests.filter { it !in RxText.COMMON_TESTS }
                    // The selected set mirrors tests, and a tap adds or removes the key. A
                    // hand-typed test such as "X" shows after the common ones. Untoggling it
                    // removes it from tests, so its chip disappears as well.
                    ChipRows(suggest, tests.toSet(), maxPerRow = 3,
                        onToggle = { if (it in tests) tests.remove(it) else tests.add(it) })
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(testInput, { testInput = it.take(80) }, Modifier.weight(1f),
                            label = { Text(tr("Add a test", "পরীক্ষা যোগ করুন")) }, singleLine = true)
                        // The duplicate check and the stored value both use the trimmed text. The
                        // input is cleared even when the test was already present.
                        TextButton(onClick = {
                            if (testInput.isNotBlank() && !tests.contains(testInput.trim())) tests.add(testInput.trim())
                            testInput = ""
                        }, enabled = testInput.isNotBlank()) { Text(tr("Add", "যোগ")) }
                    }
                    // The place picker appears only once at least one test exists. pickPlace only
                    // raises the flag.
                    if (tests.isNotEmpty()) {
                        OutlinedButton(onClick = { pickPlace = true }, Modifier.fillMaxWidth()) {
                            Text(if (testPlace.isBlank()) tr("Where are the tests done?", "পরীক্ষা কোথায় করাবেন?")
                                 else testPlace)
                        }
                        // Clearing resets both the shown place text and its id, so neither
                        // outlives the other.
                        if (testPlace.isNotBlank()) TextButton(onClick = { testPlace = ""; testPlaceId = null }) {
                            Text(tr("Done at home", "বাড়িতে করবেন")) }
                    }
                }
            }

            if (exOn) {
                // Passes the active row index and a setter, so the section can change exActive
                // without owning it.
                ExerciseSection(exRows, exActive, { exActive = it }, exLib)
            }
            // A section title from rules takes precedence over the mode's default title.
            val adviceLabel = rules.section ?: RxText.adviceTitle(mode)
            SectionTitle(adviceLabel)
            // Physio and psych advice gets a taller box and a longer limit.
            val longAdvice = mode == Practice.RxMode.PHYSIO || mode == Practice.RxMode.PSYCH
            // The limit is 3000 characters for PHYSIO and PSYCH and 1000 otherwise. The minimum
            // height is 6 lines versus 2.
            OutlinedTextField(advice, { advice = it.take(if (longAdvice) 3000 else 1000) },
                Modifier.fillMaxWidth().testTag("rx_advice"),
                label = { Text(adviceLabel) },
                placeholder = if (mode == Practice.RxMode.PHYSIO) {
                    { Text(tr("Exercises and home program", "ব্যায়াম ও বাড়ির নিয়ম")) }
                } else null,
                minLines = if (longAdvice) 6 else 2)
            // In PSYCH mode the note is shown even when rules.notice is null, and that null is
            // passed through.
            if (rules.notice != null || mode == Practice.RxMode.PSYCH)
                PsychiatristNote(rules.notice)

            SectionTitle(tr("Come again", "আবার দেখাবেন"))
            // Chip keys are strings: "0" followed by the FOLLOW values. The selected key is
            // "$followDays", so if the date picker sets a day count not in FOLLOW, say 9, no chip
            // is highlighted.
            ChipRows(listOf("0") + RxText.FOLLOW.map { it.toString() }, setOf("$followDays"), maxPerRow = 5,
                onToggle = { followDays = it.toInt() },
                label = { if (it == "0") tr("No", "দরকার নেই") else tr("$it days", "${num(it.toInt())} দিন পর") })
            // Only raises pickFollow. The label says "Change" once followDays is above 0.
            TextButton(onClick = { pickFollow = true }, Modifier.heightIn(min = 48.dp).testTag("rx_follow_date")) {
                Text(if (followDays > 0) tr("Change the date…", "তারিখ বদলান…")
                     else tr("Come again on a date…", "তারিখ দিয়ে ঠিক করুন…")) }
            // Hidden when followDays is 0, but followNote keeps its text in state.
            if (followDays > 0) OutlinedTextField(followNote, { followNote = it.take(80) }, Modifier.fillMaxWidth(),
                singleLine = true, label = { Text(tr("Condition on return (optional)", "ফেরত আসার সময় অবস্থা (ঐচ্ছিক)")) })
            // Chamber chips use indices as string keys, and the label converts each key back to
            // look up the name. They are shown only when there is more than one chamber and the
            // visit is not booked.
            if (chambers.size > 1 && !booked) {
                Text(tr("Chamber", "চেম্বার"), style = MaterialTheme.typography.labelLarge)
                ChipRows(chambers.indices.map { it.toString() }, setOf("$chamber"),
                    maxPerRow = 1, onToggle = { chamber = it.toInt() }, label = { chambers[it.toInt()] })
            }

            ErrorText(errorMsg)
            // Giving needs a name, a valid weight and something to give for the mode.
            val canGive = name.isNotBlank() && weightOk &&
                when (mode) {
                    // For PHYSIO, a started exercise row counts as something to give even when the
                    // advice is blank.
                    Practice.RxMode.PHYSIO -> advice.isNotBlank() || exRows.any { it.started }
                    Practice.RxMode.PSYCH -> advice.isNotBlank()
                    else -> meds.isNotEmpty() || tests.isNotEmpty() || advice.isNotBlank()
                }
            // The template is passed only when tplOn. written is true when the template body is
            // not empty, which is what shows the save button.
            RxGiveRow(
                if (tplOn) tpl else null,
                !tplBody.isEmpty,
                RxTplText.giveOf(mode),
                canGive,
                busy,
                {
                    // Exercise rows are validated only when exOn. On an error, errorMsg is set and
                    // confirm is left unchanged. On success, confirm is set and errorMsg is left
                    // as it was.
                    val err = if (exOn) ExForm.problem(exRows) else null
                    if (err != null) errorMsg = err else confirm = true
                })

            // Keeps space below the give row at the end of the scroll.
            Spacer(Modifier.height(24.dp))
        }
    }
}

/** The patient the pad is written for: name, age and gender. */
@Composable
internal fun RxPatientCard(t: RxTarget) {
    Card(Modifier.fillMaxWidth().testTag("rx_patient_card")) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(t.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // Blank parts are dropped, so a patient without a gender shows only the age. When both
            // parts are blank, no second line is drawn.
            val meta = listOf(RxText.ageLabel(t.age, t.ageMonths), RxText.gender(t.gender)).filter { it.isNotBlank() }
            if (meta.isNotEmpty()) Text(meta.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** A text field with its label above it. */
@Composable
internal fun LabeledField(
    label: String, value: String, onChange: (String) -> Unit, tag: String, singleLine: Boolean,
    labelSp: Int = 14, err: Boolean = false, keyboard: KeyboardOptions = KeyboardOptions.Default,
    modifier: Modifier = Modifier,
) {
    // The label is a separate Text above the field, so the field has no floating label of its own.
    // tag goes on the text field, not on the column.
    Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(label, fontSize = labelSp.sp, fontWeight = FontWeight.SemiBold)
        OutlinedTextField(value, onChange, Modifier.fillMaxWidth().testTag(tag), singleLine = singleLine,
            isError = err, keyboardOptions = keyboard)
    }
}

/** The pad's last row: keep it as a template (when [tpl] is given and something is written), and give it. */
@Composable
internal fun RxGiveRow(tpl: TplState?, written: Boolean, label: String, enabled: Boolean, busy: Boolean, onGive: () -> Unit) {
    // Both buttons take weight 1f and share the row equally. When the save button is absent, the
    // give button fills the row.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        if (tpl != null && written) {
            // Only sets tpl.saving, and it is disabled while busy so a template cannot be saved
            // during a give.
            OutlinedButton({ tpl.saving = true }, Modifier.weight(1f).testTag("tpl_save"), enabled = !busy) {
                Text(RxTplText.saveAs())
            }
        }
        // Disabled while busy whatever enabled says. ButtonContent receives busy to draw the
        // button's inner content.
        Button(onGive, Modifier.weight(1f).testTag("rx_give"), enabled = enabled && !busy) {
            ButtonContent(busy, label)
        }
    }
}
