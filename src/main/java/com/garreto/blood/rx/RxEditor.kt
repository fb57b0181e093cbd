/*
 * Compose dialogs for writing and issuing a prescription pad. RxEditorDialog holds every field of
 * the pad as remembered state. Each field starts from a stored draft (read through Drafts) or,
 * failing that, from the target's prefill. On each recomposition it serializes that state into a
 * draft and saves it, then hands the state holders to RxEditorDialogScaffold, which draws the
 * form. Issuing goes through a confirm dialog; issue() then builds a JSON request, sends it
 * through RxApi.create and RxApi.get, clears the draft and passes the result to onIssued. Medicine
 * rows are edited in FreeMedDialog or MedEditDialog depending on the practice mode, and WarnBox
 * shows a tinted list of lines.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.data.Drafts
import com.garreto.blood.core.ui.DetailDialog
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.HospitalPickerDialog
import com.garreto.blood.doctor.Hospital
import com.garreto.blood.doctor.Practice
import com.garreto.blood.lab.LabPriceText
import com.garreto.blood.pharmacy.FindDrug
import com.garreto.blood.pharmacy.MedFind
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/** Free-medicine entry: a free-text medicine line, its dose and an optional note. */
@Composable
private fun FreeMedDialog(med: RxMed?, onDismiss: () -> Unit, onSave: (RxMed) -> Unit) {
	// State is remembered without keys, so it is seeded once from med; a later change to med while
	// the dialog stays open does not reset the fields.
	var name by remember { mutableStateOf(med?.name ?: "") }
	var dose by remember { mutableStateOf(med?.dose ?: "") }
	var note by remember { mutableStateOf(med?.note ?: "") }
	FormDialog(
		tr(if (med == null) "Add medicine" else "Medicine", if (med == null) "ওষুধ যোগ করুন" else "ওষুধ"),
		onDismiss,
		{
			OutlinedTextField(name, { name = it }, singleLine = true,
				label = { Text(tr("Medicine", "ওষুধ")) }, modifier = Modifier.fillMaxWidth())
			OutlinedTextField(dose, { dose = it }, singleLine = true,
				label = { Text(tr("Dose", "সেবনের মাত্রা")) }, modifier = Modifier.fillMaxWidth())
			OutlinedTextField(note, { note = it },
				label = { Text(tr("Note (optional)", "নির্দেশনা (ঐচ্ছিক)")) }, modifier = Modifier.fillMaxWidth())
		},
		{
			// Only name, dose and note are set, each trimmed; any other RxMed field keeps its
			// default. A whitespace-only name keeps Save disabled, so a saved name is never empty
			// after trimming.
			TextButton({ onSave(RxMed(name = name.trim(), dose = dose.trim(), note = note.trim())) },
				enabled = name.isNotBlank()) { Text(tr("Save", "সংরক্ষণ")) }
		},
		{ TextButton(onDismiss) { Text(tr("Cancel", "বাতিল")) } },
	)
}

/** Structured medicine editor: name (with catalog suggestions), form, strength, dose, timing, days and an optional note. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MedEditDialog(med: RxMed?, onDismiss: () -> Unit, onSave: (RxMed) -> Unit) {
	var name by remember { mutableStateOf(med?.name ?: "") }
	var form by remember { mutableStateOf(med?.form ?: "") }
	var strength by remember { mutableStateOf(med?.strength ?: "") }
	// A new medicine starts at dose 1+0+1, timing "after" and 5 days.
	var dose by remember { mutableStateOf(med?.dose ?: "1+0+1") }
	var timing by remember { mutableStateOf(med?.timing ?: "after") }
	// Days is held as text so the field can be cleared; it becomes a number again only on save.
	var days by remember { mutableStateOf((med?.days ?: 5).toString()) }
	var note by remember { mutableStateOf(med?.note ?: "") }
	var catalog by remember { mutableStateOf<List<FindDrug>>(emptyList()) }
	var sugOpen by remember { mutableStateOf(false) }
	var picked by remember { mutableStateOf(med != null) } // an existing or picked medicine stops the suggestions
	// typing a drug name suggests matches from the catalog after a short pause
	LaunchedEffect(name) {
		// The effect restarts on every change to name and cancels the previous run while it waits,
		// so quick typing sends only one search. For example, typing "para" fast ends with one
		// search for "para" 300 ms after the last key. Picked names and names shorter than 2
		// characters after trimming clear the list without searching.
		if (picked || name.trim().length < 2) { catalog = emptyList(); return@LaunchedEffect }
		delay(300)
		catalog = try {
			MedFind.search(name.trim())
		} catch (e: Throwable) {
			// a failed or timed-out search just shows no suggestions; real cancellation propagates
			if (e is CancellationException && e !is TimeoutCancellationException) throw e
			emptyList()
		}
		// The menu opens only when the search returned something, so an empty result keeps it
		// closed.
		sugOpen = catalog.isNotEmpty()
	}
	FormDialog(
		tr(if (med == null) "Add medicine" else "Medicine", if (med == null) "ওষুধ যোগ করুন" else "ওষুধ"),
		onDismiss,
		{
			ExposedDropdownMenuBox(
				expanded = sugOpen && catalog.isNotEmpty(),
				onExpandedChange = { sugOpen = it },
			) {
				// Any edit clears picked, so the next name change searches again.
				OutlinedTextField(value = name, onValueChange = { name = it; picked = false },
					label = { Text(tr("Drug name", "ওষুধের নাম")) }, singleLine = true,
					modifier = Modifier.menuAnchor().fillMaxWidth().testTag("med_name"))
				ExposedDropdownMenu(
					expanded = sugOpen && catalog.isNotEmpty(),
					onDismissRequest = { sugOpen = false },
				) {
					// Setting picked with the new name makes the effect restarted by that name
					// clear the list instead of searching for the brand again. The form is filled
					// only when blank, so a typed value is kept.
					for (d in catalog) DropdownMenuItem(text = { Text(d.name) }, onClick = {
						picked = true; name = d.name
						if (form.isBlank()) form = d.form
						sugOpen = false
					})
				}
			}
			OutlinedTextField(form, { form = it }, singleLine = true, label = { Text(tr("Form", "ধরন")) })
			OutlinedTextField(strength, { strength = it }, singleLine = true, label = { Text(tr("Strength", "শক্তি")) })
			OutlinedTextField(dose, { dose = it }, singleLine = true, label = { Text(tr("Dose (e.g. 1+1+1)", "সেবনের মাত্রা (১+১+১)")) })
			Row(verticalAlignment = Alignment.CenterVertically,
				modifier = Modifier.padding(top = 4.dp).testTag("timing_label")) {
				Text(tr("Timing", "সেবন"), style = MaterialTheme.typography.labelMedium, modifier = Modifier.padding(end = 6.dp))
				FilterChip(timing == "before", { timing = "before" }, { Text(tr("Before", "খাবারের আগে")) })
				Spacer(Modifier.width(4.dp))
				FilterChip(timing == "after", { timing = "after" }, { Text(tr("After", "খাবারের পরে")) })
			}
			// Only digit characters are kept. An empty field, or a number too large for Int, fails
			// toIntOrNull on save and falls back to 5.
			OutlinedTextField(days, { days = it.filter(Char::isDigit) }, singleLine = true,
				label = { Text(tr("Days", "দিনের সংখ্যা")) }, modifier = Modifier.padding(top = 8.dp).testTag("rx_days"))
			OutlinedTextField(note, { note = it }, singleLine = true, label = { Text(tr("Note (optional)", "নির্দেশনা (ঐচ্ছিক)")) }, modifier = Modifier.padding(top = 8.dp))
		},
		{
			// Timing is stored as the chip's raw value, either "before" or "after".
			TextButton({ onSave(RxMed(name = name.trim(), form = form.trim(), strength = strength.trim(), dose = dose.trim(), timing = timing, days = days.toIntOrNull() ?: 5, note = note.trim())) },
				enabled = name.isNotBlank(), modifier = Modifier.testTag("med_save")) { Text(tr("Save", "সংরক্ষণ")) }
		},
		{ TextButton(onDismiss) { Text(tr("Cancel", "বাতিল")) } },
	)
}

// ---- the editor (chamber + notes + diagnosis + medicines + tests → one issue call) -------

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RxEditorDialog(
	target: RxTarget,
	chambers: List<String>,
	onDismiss: () -> Unit,
	/** Which parts of the pad this practice writes; a diet pad opens its own editor. */
	rules: Practice.RxRules = Practice.RxRules(),
	/** Receives the issued prescription as the server returns it. */
	onIssued: (Rx) -> Unit,
) {
	// A diet pad hands everything to DietEditorDialog and skips all of the state below.
	if (rules.diet) {
		DietEditorDialog(target, chambers, onDismiss, onIssued = onIssued)
		return
	}
	// These three rule flags decide which sections reach the issue request and the template body.
	val mode = rules.mode
	val medicines = rules.medicines
	val tested = rules.tests
	val scope = rememberCoroutineScope()
	// an in-progress pad is kept as a draft under this key
	val draftContext = remember { RxDraft.ctx(target) }
	val loaded = Drafts.rememberRead("rx", draftContext)
		?: return // nothing to show until the draft read answers
	val draftJson = loaded.data
	// a restored draft wins over the prefilled target
	val base = remember(loaded) { RxDraft.base(target, draftJson) }
	// Each field keeps its MutableState object (the S-suffixed value) so the scaffold can read and
	// write the same state this function uses. A draft value wins; otherwise the base value is
	// used.
	val patientNameS = remember { mutableStateOf(RxDraft.s(draftJson, "name") ?: base.name) }
	var patientName by patientNameS
	val ageStart = remember { RxAge.start(base.age, base.ageMonths) }
	val ageTS = remember { mutableStateOf(RxDraft.s(draftJson, "age") ?: ageStart.first) }
	var ageT by ageTS
	// The months flag comes from the draft only when the draft also stored an age; otherwise it
	// follows the split RxAge.start made of the base age.
	val inMonthsS = remember { mutableStateOf(if (draftJson != null && draftJson.has("age")) draftJson.optBoolean("inMonths") else ageStart.second) }
	var inMonths by inMonthsS
	val genderS = remember { mutableStateOf(RxDraft.s(draftJson, "gender") ?: base.gender) }
	var gender by genderS
	// With no draft these text fields start empty; with a draft, a missing key also reads as empty
	// through optString.
	val weightTS = remember { mutableStateOf(draftJson?.optString("weight") ?: "") }
	var weightT by weightTS
	// allergy / pregnancy restored from the draft, else from the prefill
	val draftNotes = remember(loaded) { RxDraft.notesBack(target, draftJson) }
	val allergyTS = remember { mutableStateOf(draftNotes?.first ?: base.allergy) }
	var allergyT by allergyTS
	val pregnantS = remember { mutableStateOf(draftNotes?.second ?: base.pregnant) }
	var pregnant by pregnantS
	// Notes count as touched when the draft carried them. This flag, together with
	// base.notesKnown, decides whether allergy and pregnancy are sent.
	val notesTouchedS = remember { mutableStateOf(draftNotes != null) }
	var notesTouched by notesTouchedS
	val complaintsS = remember { mutableStateOf(draftJson?.optString("complaints") ?: "") }
	var complaints by complaintsS
	val findings = remember { mutableStateMapOf<String, String>().apply { putAll(RxDraft.map(draftJson?.optJSONObject("findings"))) } }
	val diagnosisS = remember { mutableStateOf(draftJson?.optString("diagnosis") ?: "") }
	var diagnosis by diagnosisS
	val meds = remember { mutableStateListOf<RxMed>().apply { addAll(RxDraft.meds(draftJson)) } }
	val testsList = remember { mutableStateListOf<String>().apply { addAll(RxDraft.strings(draftJson?.optJSONArray("tests"))) } }
	val testInputS = remember { mutableStateOf("") }
	var testInput by testInputS
	val testPlaceS = remember { mutableStateOf(draftJson?.optString("testPlace") ?: "") }
	var testPlace by testPlaceS
	// the picked place's id; null for a typed-in place
	val testPlaceIdS = remember { mutableStateOf<String?>(draftJson?.optString("testPlaceId")?.takeIf { it.isNotBlank() }) }
	var testPlaceId by testPlaceIdS
	val pickHospitalS = remember { mutableStateOf(false) }
	var pickHospital by pickHospitalS
	val adviceS = remember { mutableStateOf(draftJson?.optString("advice") ?: "") }
	var advice by adviceS
	// Zero means no follow-up date has been chosen; optInt also gives 0 when the key is missing.
	val followDaysS = remember { mutableIntStateOf(draftJson?.optInt("followDays") ?: 0) }
	var followDays by followDaysS
	val followNoteS = remember { mutableStateOf(draftJson?.optString("followNote") ?: "") }
	var followNote by followNoteS
	val pickFollowDateS = remember { mutableStateOf(false) }
	var pickFollowDate by pickFollowDateS
	// An appointment fixes the chamber only when its index is inside the current chamber list.
	val fromAppointment = target.appointmentId != null && target.chamberIndex != null && target.chamberIndex < chambers.size
	// the appointment's chamber, else the restored one while it is still listed
	val chamberIdxS = remember { mutableIntStateOf(
		when {
			fromAppointment -> target.chamberIndex ?: 0
			// A restored chamber outside the current list falls back to the first chamber.
			draftJson != null -> draftJson.optInt("chamber").takeIf { it in chambers.indices } ?: 0
			else -> 0
		}
	) }
	var chamberIdx by chamberIdxS
	val editingS = remember { mutableStateOf<Int?>(null) } // index of the medicine being edited; out of range adds one
	var editing by editingS
	val confirmS = remember { mutableStateOf(false) }
	var confirm by confirmS
	val issuingS = remember { mutableStateOf(false) }
	var issuing by issuingS
	val errorS = remember { mutableStateOf<String?>(null) }
	var error by errorS

	val exercisesOn = exercisesOn(rules)
	// Exercise forms are rebuilt from the draft even when exercises are off, so they survive in
	// the draft untouched.
	val exForms = remember { mutableStateListOf<ExForm>().apply { addAll(RxDraft.exercises(draftJson).map { ExForm.of(it) }) } }
	val exOpenS = remember { mutableStateOf<Int?>(null) }
	var exOpen by exOpenS
	val exLibrary = remember { ExPhotoLib() }

	val templatesOn = templatesOn()
	val tplState = rememberTplState(draftJson)
	val tplHostState = remember { SnackbarHostState() }

	// The typed age and the months flag give the numeric parts that are sent; an unparsable age
	// gives a null first part.
	val ageParts = RxAge.parts(ageT, inMonths)
	val weightKg = RxDose.asciiDigits(weightT).toDoubleOrNull()
	// a child under 12 on medicines needs a weight
	val weightNeeded = medicines && meds.isNotEmpty() && (ageParts.first ?: Int.MAX_VALUE) < 12
	// A blank weight is acceptable unless one is needed. Otherwise the text, with its digits
	// converted to ASCII, must parse to between 0.3 and 300 kg inclusive; "0.2" fails and "3.5"
	// passes.
	val weightOk = if (weightT.isBlank()) !weightNeeded else weightKg != null && weightKg >= 0.3 && weightKg <= 300.0
	// Pregnancy only counts toward the alert when the gender is not "male".
	val alertLine = RxText.alertLine(allergyT, pregnant && gender != "male")
	// Exercises with blank names are dropped from the request and the template body, while the
	// draft keeps every form.
	val exList = if (exercisesOn) exForms.map { it.toExercise() }.filter { it.name.isNotBlank() } else emptyList()

	// the pad as a draft; with no chambers listed the restored chamber is kept
	val draftNow = RxDraft.json(
		base, ageStart, patientName, ageT, inMonths, gender, weightT, allergyT, pregnant, notesTouched,
		complaints, findings.toMap(), diagnosis, meds.toList(), testsList.toList(), testPlace, testPlaceId,
		advice, followDays, followNote,
		if (chambers.isEmpty() && draftJson != null) draftJson.optInt("chamber") else chamberIdx,
		if (exercisesOn) exForms.map { it.toExercise() } else RxDraft.exercises(draftJson),
		tplState.from, tplState.fromRx,
	)?.toString()
	// The template body carries only the sections this practice writes, so a saved template never
	// holds disabled sections.
	val tplBody = RxTplBody.of(
		if (medicines) meds.toList() else emptyList(),
		if (tested) testsList.toList() else emptyList(),
		advice,
		exercises = exList,
	)
	// save the draft once it differs from the restored one
	val draftFirst = remember { draftNow }
	// The first snapshot is skipped, so opening a pad does not rewrite its draft. Once anything
	// changes, every later snapshot is saved, including a return to the original values.
	var draftChanged by remember { mutableStateOf(false) }
	LaunchedEffect(draftNow) {
		if (!draftChanged && draftNow == draftFirst) return@LaunchedEffect
		draftChanged = true
		// If RxDraft.json returns null, null is passed to saveLater.
		Drafts.saveLater("rx", draftContext, draftNow?.let { JSONObject(it) })
	}
	// Every close route leads here, so dismissing the editor also clears the stored draft.
	val discard: () -> Unit = remember(onDismiss) {
		{
			Drafts.clear("rx", draftContext)
			onDismiss()
		}
	}
	// no closing while the pad is being issued
	val tryDismiss: () -> Unit = remember(discard) { { if (!issuing) discard() } }

	// builds the issue request from the pad and sends it; the draft is cleared once it's issued
	fun issue() {
		// While issuing is true, tryDismiss does nothing and the confirm button is disabled.
		scope.launch {
			issuing = true
			error = null
			// Unknown age parts and weight are sent as JSON null rather than being left out.
			val patient = JSONObject().put("name", patientName.trim())
				.put("age", ageParts.first ?: JSONObject.NULL)
				.put("ageMonths", ageParts.second ?: JSONObject.NULL)
				.put("gender", gender)
				.put("weightKg", weightKg ?: JSONObject.NULL)
			// Allergy and pregnancy are sent only when the prefill knew them or the user edited
			// them; otherwise the keys are absent.
			if (base.notesKnown || notesTouched) {
				patient.put("allergy", allergyT.trim()).put("pregnant", pregnant && gender != "male")
			}
			val findingsJson = JSONObject()
			// Findings are sent only on medicine pads, with each value trimmed.
			if (medicines) for ((k, v) in findings) findingsJson.put(k, v.trim())
			// A free-text pad serializes each medicine with toFreeJson; every other mode uses
			// toJson.
			val medsJson: List<Any> = when {
				!medicines -> emptyList()
				mode == Practice.RxMode.FREE -> meds.map { it.toFreeJson() }
				else -> meds.map { it.toJson() }
			}
			// Complaints and diagnosis keys are always present, but they are empty strings when
			// medicines are off.
			val request = JSONObject().put("patient", patient)
				.put("complaints", if (medicines) complaints.trim() else "")
				.put("findings", findingsJson)
				.put("diagnosis", if (medicines) diagnosis.trim() else "")
				.put("medicines", JSONArray(medsJson))
				.put("tests", JSONArray(if (tested) testsList.toList() else emptyList<String>()))
				.put("testPlace", testPlace.trim())
			// The id is sent only for a place picked from the hospital list.
			testPlaceId?.let { request.put("testPlaceId", it) }
			request.put("advice", advice.trim())
				.put("followUpDays", followDays)
				.put("followUpNote", followNote.trim())
			if (exercisesOn) request.put("exercises", JSONArray(exList.map { it.toJson() }))
			// The chamber index is sent only when chambers are listed.
			if (chambers.isNotEmpty()) request.put("chamberIndex", chamberIdx)
			target.appointmentId?.let { request.put("appointmentId", it) }
			target.rxPatientId?.let { request.put("rxPatientId", it) }
			val result = try {
				Result.success(RxApi.get(RxApi.create(request)))
			} catch (e: Throwable) {
				// a timeout is an ordinary failure; real cancellation propagates
				if (e is CancellationException && e !is TimeoutCancellationException) throw e
				Result.failure(e)
			}
			// The draft is cleared before onIssued runs, so a later editor for this target starts
			// from the prefill.
			result.onSuccess { rx ->
				Drafts.clear("rx", draftContext)
				onIssued(rx)
			}
			// A failure leaves the pad open and its draft intact, with the error text shown.
			result.exceptionOrNull()?.let { error = it.userText() }
			issuing = false
		}
	}

	DetailDialog(tryDismiss, false, true) {
		// RxEditorDialogScaffold returns a composable function that is invoked straight away
		// inside the dialog.
		RxEditorDialogScaffold(mode, tryDismiss, issuingS, tplHostState, draftJson, medicines, weightNeeded, weightKg,
			templatesOn, tplState, meds, tested, testsList, exercisesOn, exForms, exLibrary, rules, chambers, fromAppointment,
			tplBody, weightOk, patientNameS, ageTS, inMonthsS, genderS, weightTS, allergyTS, notesTouchedS, pregnantS,
			complaintsS, findings, diagnosisS, editingS, testInputS, pickHospitalS, testPlaceS, testPlaceIdS, exOpenS,
			adviceS, followDaysS, pickFollowDateS, followNoteS, chamberIdxS, errorS, confirmS)()
	}

	if (templatesOn) {
		// A template replaces only the enabled sections and always replaces advice. Advice is cut
		// to 1000 characters, or 3000 on physio and psych pads; for example, 1500 characters on a
		// full pad keeps the first 1000.
		val applyTpl: (RxTpl) -> Unit = remember(medicines, tested, mode, exercisesOn) {
			{ t ->
				if (medicines) {
					meds.clear()
					meds.addAll(t.body.medicines)
				}
				if (tested) {
					testsList.clear()
					testsList.addAll(t.body.tests)
				}
				// physio and psych pads take longer advice
				advice = t.body.advice.take(if (mode != Practice.RxMode.PHYSIO && mode != Practice.RxMode.PSYCH) 1000 else 3000)
				if (exercisesOn) {
					exForms.clear()
					exForms.addAll(t.body.exercises.map { ExForm.of(it) })
					// Closing the open exercise form stops it from pointing at a form the template
					// replaced.
					exOpen = null
				}
			}
		}
		// Messages from the template sheets are shown in this editor's snackbar host.
		val tplMessage: (String) -> Unit = remember(scope) { { m -> scope.launch { tplHostState.showSnackbar(m) } } }
		TplSheets(tplState, tplBody, mode == Practice.RxMode.FREE, applyTpl, tplMessage, mode == Practice.RxMode.PSYCH)
	}

	editing?.let { idx ->
		val saveMed: (RxMed) -> Unit = remember(idx) {
			{ m ->
				if (idx >= 0 && idx < meds.size) {
					// An index inside the list replaces that row; any other index appends the
					// medicine.
					meds[idx] = m
				} else {
					meds.add(m)
				}
				editing = null
			}
		}
		if (mode == Practice.RxMode.FREE) {
			val closeMed = remember { { editing = null } }
			// For an out-of-range index getOrNull gives null, so the dialog opens empty with its
			// add title.
			FreeMedDialog(meds.getOrNull(idx), closeMed, saveMed)
		} else {
			val closeMed = remember { { editing = null } }
			MedEditDialog(meds.getOrNull(idx), closeMed, saveMed)
		}
	}

	if (pickHospital) {
		val onHospital: (Hospital) -> Unit = remember {
			{ h ->
				testPlace = if (isBangla() && h.nameBn.isNotBlank()) h.nameBn else h.nameEn
				// Storing the id makes the request carry testPlaceId.
				testPlaceId = h.id
				pickHospital = false
			}
		}
		val closeHospitals = remember { { pickHospital = false } }
		HospitalPickerDialog(null, onPick = onHospital, onDismiss = closeHospitals)
	}

	if (confirm) {
		val closeConfirm = remember { { confirm = false } }
		// The title says "to the patient" for every mode except FULL and FREE.
		AlertDialog(
			onDismissRequest = closeConfirm,
			confirmButton = {
				TextButton({
					confirm = false
					issue()
				}, enabled = !issuing) { Text(tr("Give", "দিন")) }
			},
			dismissButton = { TextButton({ confirm = false }) { Text(tr("Cancel", "বাতিল")) } },
			title = {
				val patientPad = mode != Practice.RxMode.FULL && mode != Practice.RxMode.FREE
				Text(
					if (patientPad) tr("Give this to the patient?", "\u09b0\u09cb\u0997\u09c0\u0995\u09c7 \u09a6\u09c7\u09ac\u09c7\u09a8?")
					else tr("Give this prescription?", "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8\u099f\u09be \u09a6\u09c7\u09ac\u09c7\u09a8?")
				)
			},
			text = {
				Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
					Text(tr("It can't be edited afterwards; you can only cancel it and write a new one.",
						"\u09a6\u09c7\u0993\u09af\u09bc\u09be\u09b0 \u09aa\u09b0 \u0986\u09b0 \u09ac\u09a6\u09b2\u09be\u09a8\u09cb \u09af\u09be\u09ac\u09c7 \u09a8\u09be; \u09b6\u09c1\u09a7\u09c1 \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09c7 \u09a8\u09a4\u09c1\u09a8 \u09b2\u09c7\u0996\u09be \u09af\u09be\u09ac\u09c7\u0964"))
					// The allergy or pregnancy alert is repeated here in the error colour before
					// the pad is given.
					if (alertLine.isNotBlank()) {
						Text(alertLine, color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
					}
				}
			},
		)
	}

	if (pickFollowDate) {
		val today = LabPriceText.today()
		// opens on the current follow-up, else 30 days out
		val initial: Long = (if (followDays > 0) followDays else 30) * 86_400_000L + today
		val onFollowPicked: (Long?) -> Unit = remember(today) {
			{ ms -> RxFollow.days(ms, today)?.let { followDays = it } }
		}
		val closeFollowPicker = remember { { pickFollowDate = false } }
		// Allowed dates run from one day after today to 365 days after, since 31,536,000,000 ms is
		// 365 × 86,400,000.
		DatePickerPopup(initial, onFollowPicked, closeFollowPicker, 86_400_000L + today, today + 31_536_000_000L)
	}
}

/**
 * Each string becomes its own small text line; an empty list draws an empty tinted box.
 */
@Composable
fun WarnBox(lines: List<String>) = Surface(
	modifier = Modifier.fillMaxWidth().testTag("rx_warn"),
	shape = RoundedCornerShape(10.dp),
	color = MaterialTheme.colorScheme.tertiaryContainer,
) {
	Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
		for (l in lines) Text(
			l, color = MaterialTheme.colorScheme.onTertiaryContainer, style = MaterialTheme.typography.bodySmall,
		)
	}
}
