/*
 * Runs three Compose screens for labs: a searchable, filterable lab list with lab detail and
 * prescription sending, a form for adding or editing the user's own lab, and a dialog in which lab
 * staff enter an order's results. Each screen keeps its state in remembered Compose state and
 * reaches the server through RxNet or saveLab. Those calls start either from LaunchedEffect blocks
 * that rerun when their keys change, or from a coroutine scope when a button is tapped. In the
 * list, a change of area, sort or toggles refetches from the server, while the search text only
 * filters locally; the filter sheet edits a ListDraft that takes effect only on apply. The report
 * dialog loads a form, fills in earlier results and photos, works out whether a reason is needed,
 * and passes its shared state holders to a set of confirmation dialogs, each shown while its own
 * field is non-null.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.DocPhotosField
import com.garreto.blood.account.DocSpec
import com.garreto.blood.account.TimePickerPopup
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.DetailDialog
import com.garreto.blood.core.ui.HospitalPickerDialog
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.Hospital
import com.garreto.blood.doctor.Weekdays
import com.garreto.blood.listings.ActiveFilter
import com.garreto.blood.listings.AreaSheet
import com.garreto.blood.listings.FilterBar
import com.garreto.blood.listings.LabDetailScreen
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.Listing
import com.garreto.blood.listings.ListingCardData
import com.garreto.blood.listings.ListingFilterSheet
import com.garreto.blood.listings.ListingList
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.ListingType
import com.garreto.blood.listings.RatingsApi
import com.garreto.blood.listings.areaText
import com.garreto.blood.listings.labCard
import com.garreto.blood.listings.labHome
import com.garreto.blood.work.StaffSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Lab listing: area and filter driven list, lab detail, and sending a prescription to a lab. */
@Composable
fun LabContent(profile: Profile) {
    val context = LocalContext.current
    // Wrapping the call in remember runs Areas.ensure when this composable first enters
    // composition rather than on every recomposition, before Areas.label and areaText are used
    // below.
    remember { Areas.ensure(context) }
    // A null district means no area is chosen: the load effect then shows an empty list without a
    // request, and the empty slot asks the user to choose an area.
    var district by remember { mutableStateOf(profile.placeName) }
    var upazilaId by remember { mutableStateOf<Int?>(null) }
    var query by remember { mutableStateOf("") }
    var homeOnly by remember { mutableStateOf(false) }
    var openOnly by remember { mutableStateOf(false) }
    // Recomputed on every composition from the profile and area. Its two halves are passed to
    // RxNet.labs as coordinates, and whether it exists helps choose the default sort.
    val point = Listing.profilePoint(profile, district, upazilaId)
    var pickedSort by remember { mutableStateOf<ListingSort?>(null) }
    val sorts = Listing.sortsFor(ListingType.LAB, RatingsApi.rememberOn("lab"))
    // A sort the user picked is kept only while it is still offered. The offered sorts depend on
    // RatingsApi.rememberOn("lab"). Otherwise the default applies, chosen by whether a point or an
    // upazila is known.
    val sort = pickedSort?.takeIf { it in sorts }
        ?: Listing.defaultSort(ListingType.LAB, point != null || upazilaId != null)
    var detailLab by remember { mutableStateOf<Lab?>(null) }
    var sendLab by remember { mutableStateOf<Lab?>(null) }
    var sentRx by remember { mutableStateOf<RxSent?>(null) }
    var labs by remember { mutableStateOf<List<Lab>?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var loadFailed by remember { mutableStateOf(false) }
    // Used only as a LaunchedEffect key: Retry increments it, which reruns the load with the same
    // filters.
    var reloadKey by remember { mutableIntStateOf(0) }
    var areaOpen by remember { mutableStateOf(false) }
    var draft by remember { mutableStateOf<ListDraft?>(null) }

    // Changing any key cancels the running load and starts a new one. The query is not a key, so
    // typing never causes a network call.
    LaunchedEffect(district, upazilaId, sort, openOnly, homeOnly, reloadKey) {
        val d = district
        if (d == null) {
            labs = emptyList()
            return@LaunchedEffect
        }
        // Setting labs to null turns on the list's loading state, since labs == null is passed to
        // ListingList.
        labs = null
        loadFailed = false
        try {
            val found = RxNet.labs(d, null, upazilaId, sort, point?.first, point?.second, openOnly, homeOnly)
            labs = found
            errorMsg = null
        } catch (e: Throwable) {
            // Ordinary cancellation is rethrown so that a load replaced by a newer one ends
            // quietly. A timeout is also a CancellationException, but it is treated as a failure
            // and offered a Retry.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg = e.userText()
            loadFailed = true
            // On failure labs becomes an empty list rather than null, so loading stops and the
            // messages slot shows errorMsg.
            labs = emptyList()
        }
    }

    // Sending is routed through rxSendGate with two actions: one clears detailLab and one sets
    // sendLab to this lab.
    val startSend: (Lab) -> Unit = { lab -> rxSendGate({ detailLab = null }, { sendLab = lab }) }
    val scope = rememberCoroutineScope()
    // The call notice is launched and its result is ignored. The scope belongs to this composable,
    // so leaving the screen cancels it.
    val called: (Lab) -> Unit = { lab -> scope.launch { RxNet.labCalled(lab.id) } }

    // The open and home toggles were already sent to the server, yet they are applied again here,
    // and the query is matched against name, address and area label. A lab passes the open filter
    // only when openNow is exactly true; a null counts as not open.
    val shown = (labs ?: emptyList()).filter { lab ->
        (!homeOnly || labHome(lab)) &&
            !(openOnly && lab.extras.openNow != true) &&
            Listing.matches(query, lab.name, lab.address, Areas.label(lab.district, lab.upazilaId))
    }
    // Listing.sorted gets accessors for distance, for rating (average paired with count, or null
    // when there is no average) and for open state, so it can order by whichever sort is active.
    val sorted = Listing.sorted(
        shown,
        sort,
        { it.extras.distanceKm },
        { l -> l.extras.ratingAvg?.let { Pair(it, l.extras.ratingCount) } },
        { it.extras.openNow },
    )
    // This picks the empty message. If any local filter is set, the empty slot offers Clear
    // filters instead of saying there are no labs. The area does not count as a filter here.
    val filtered = homeOnly || openOnly || query.isNotBlank()
    val clearToggles = {
        homeOnly = false
        openOnly = false
    }
    // clearAll also empties the search text. clearToggles, which the sheet's reset uses, leaves
    // the search text as it is.
    val clearAll = {
        clearToggles()
        query = ""
    }
    // Each chip removes only its own filter. The bar's filterCount is the number of chips, so the
    // search text is never counted.
    val activeFilters = listOfNotNull(
        if (openOnly) {
            ActiveFilter(tr("Open now", "\u098f\u0996\u09a8 \u0996\u09cb\u09b2\u09be"), "active_open_now") { openOnly = false }
        } else null,
        if (homeOnly) {
            ActiveFilter(ListingText.homeSample(), "active_home") { homeOnly = false }
        } else null,
    )

    val cards: List<ListingCardData> = sorted.map { lab ->
        labCard(lab, { detailLab = lab }, { startSend(lab) }, { called(lab) }, null)
    }
    ListingList(
        {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().testTag("lab_search"),
                    label = { Text(tr("Search", "খুঁজুন")) }, singleLine = true)
                // Opening filters copies the current sort, area and both toggles into a ListDraft.
                // The sheet changes only that copy until it is applied.
                FilterBar(
                    areaLabel = areaText(district, upazilaId),
                    onArea = { areaOpen = true },
                    filterCount = activeFilters.size,
                    onFilter = {
                        draft = ListDraft(sort, district, upazilaId).flag("open", openOnly).flag("home", homeOnly)
                    },
                    filters = activeFilters,
                )
            }
        },
        labs == null,
        cards,
        {
            Column(
                Modifier.fillMaxWidth().padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The order of cases matters. After a failure this slot stays blank because the
                // messages slot shows the error. A missing district is checked before filters, so
                // an unset area is asked for first.
                when {
                    // the failure slot shows the message
                    loadFailed -> Unit
                    district == null -> {
                        Text(tr("Choose an area to see labs", "ল্যাব দেখতে এলাকা বাছুন"))
                        TextButton({ areaOpen = true }) { Text(tr("Choose area", "এলাকা বাছুন")) }
                    }
                    filtered -> {
                        Text(tr("No lab matches these filters", "এই ফিল্টারে কোনো ল্যাব নেই"))
                        TextButton(clearAll) { Text(tr("Clear filters", "ফিল্টার মুছুন")) }
                    }
                    else -> Text(tr("No labs here yet", "এখানে এখনো কোনো ল্যাব নেই"))
                }
            }
        },
        messages = {
            if (loadFailed) {
                Column(Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(errorMsg ?: "", color = MaterialTheme.colorScheme.error)
                    TextButton({ reloadKey++ }) { Text(tr("Retry", "আবার চেষ্টা করুন")) }
                }
            }
        },
    )

    // A local copy of draft, so the sheet's lambdas capture one non-null value.
    val current = draft
    if (current != null) {
        ListingFilterSheet(
            { draft = null },
            {
                // pickedSort changes only when the draft's sort differs. If the sheet is applied
                // untouched, pickedSort stays null and the sort keeps following the default as
                // point or upazila change.
                if (current.sort != sort) pickedSort = current.sort
                district = current.district
                upazilaId = current.upazilaId
                // Applying writes every draft field to live state in one go. This restarts the
                // load effect if any of its keys changed.
                openOnly = current.on("open")
                homeOnly = current.on("home")
                draft = null
            },
            {
                // The reset action clears the live toggles, not the draft, and closes the sheet.
                // Sort, area and query stay unchanged.
                clearToggles()
                draft = null
            },
            areaText(current.district, current.upazilaId),
            { areaOpen = true },
            current.sort,
            sorts,
            { picked -> draft = current.copy(sort = picked) },
            ListingType.LAB,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Ticking a box replaces the draft with a flagged copy. The live openOnly and
                // homeOnly values change only on apply.
                Checkbox(current.on("open"), { draft = current.flag("open", it) })
                Text(tr("Open now", "\u098f\u0996\u09a8 \u0996\u09cb\u09b2\u09be"))
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(current.on("home"), { draft = current.flag("home", it) })
                Text(ListingText.homeSample())
            }
        }
    }

    if (areaOpen) {
        // The area sheet serves two callers. While the filter sheet is open, the chosen area goes
        // into the draft. Otherwise it sets the live area at once, which triggers a reload.
        val sheetDraft = draft
        AreaSheet(
            if (sheetDraft != null) sheetDraft.district else district,
            if (sheetDraft != null) sheetDraft.upazilaId else upazilaId,
            null,
            { pickedDistrict, pickedUpazila, _ ->
                if (sheetDraft != null) {
                    draft = sheetDraft.copy(district = pickedDistrict, upazilaId = pickedUpazila)
                } else {
                    district = pickedDistrict
                    upazilaId = pickedUpazila
                }
            },
            { areaOpen = false },
        )
    }

    // Detail, the send flow and the sent dialog each depend on their own nullable field. The send
    // flow clears sendLab before it sets sentRx, so the flow closes as the result appears.
    detailLab?.let { lab ->
        LabDetailScreen(lab, { startSend(lab) }, { detailLab = null }, onCall = { called(lab) })
    }
    sendLab?.let { lab ->
        RxSendFlow(lab, null, profile, { sendLab = null }, onSent = { sent ->
            sendLab = null
            sentRx = sent
        })
    }
    sentRx?.let { sent ->
        RxSentDialog(
            sent,
            {
                // Opening the sent prescription closes this dialog and any open lab detail before
                // navigating by rxId.
                sentRx = null
                detailLab = null
                RxNav.openRx(sent.rxId)
            },
            { sentRx = null },
        )
    }
}

/** Adds or edits the user's own lab. */
@Composable
fun LabEditScreen(
    existing: Lab?,
    profile: Profile,
    onBack: () -> Unit,
    onSaved: (Lab) -> Unit,
    haramLab: Boolean = false,
) {
    val scope = rememberCoroutineScope()
    // A pendingForm, when present, is used instead of the saved lab as the source of starting
    // values. Each field reads its start value once through remember and does not follow later
    // changes to existing.
    val src = existing?.pendingForm ?: existing
    var facilityId by remember { mutableStateOf(src?.facilityId) }
    var name by remember { mutableStateOf(src?.name ?: "") }
    // The district falls back to the profile's place and then to an empty string. Blank means
    // unset, and validation rejects it.
    var district by remember { mutableStateOf(src?.district ?: profile.placeName ?: "") }
    var upazilaId by remember { mutableStateOf(src?.upazilaId) }
    var address by remember { mutableStateOf(src?.address ?: "") }
    var licenseNo by remember { mutableStateOf(src?.licenseNo ?: "") }
    var phone by remember { mutableStateOf(src?.phone ?: profile.phone) }
    // LabHours.of may give null. The form then starts with 24 hours off and both times empty.
    val hours = remember { LabHours.of(src) }
    var open24 by remember { mutableStateOf(hours?.open24 ?: false) }
    var openAt by remember { mutableStateOf(hours?.openAt ?: "") }
    var closeAt by remember { mutableStateOf(hours?.closeAt ?: "") }
    var timeFor by remember { mutableIntStateOf(0) } // 1 = opening time, 2 = closing time, 0 = none
    var homeCollection by remember { mutableStateOf(src?.homeCollection ?: false) }
    var fieldErrors by remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // An existing lab opens read-only, and Edit unlocks the fields. A new lab starts editable.
    var viewOnly by remember { mutableStateOf(existing != null) }
    var hospitalPick by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var saveError by remember { mutableStateOf<String?>(null) }

    Scaffold(topBar = {
        BackTopBar(
            if (existing == null) {
                tr("Add my lab", "\u0986\u09ae\u09be\u09b0 \u09b2\u09cd\u09af\u09be\u09ac \u09af\u09cb\u0997 \u0995\u09b0\u09c1\u09a8")
            } else {
                tr("My lab", "\u0986\u09ae\u09be\u09b0 \u09b2\u09cd\u09af\u09be\u09ac")
            },
            onBack,
        )
    }) { padding ->
        Column(
            Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            OutlinedTextField(
                name, { name = it },
                label = { Text(tr("Lab name", "ল্যাবের নাম")) },
                enabled = !viewOnly,
                isError = "name" in fieldErrors,
                modifier = Modifier.fillMaxWidth(),
            )
            fieldErrors["name"]?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            TextButton({ hospitalPick = true }, enabled = !viewOnly) {
                Text(tr("Pick from the hospital list", "হাসপাতালের তালিকা থেকে বাছুন"))
            }
            Text(areaText(district, upazilaId))
            fieldErrors["district"]?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            OutlinedTextField(
                address, { address = it },
                label = { Text(tr("Address", "ঠিকানা")) },
                enabled = !viewOnly,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                licenseNo, { licenseNo = it },
                label = { Text(tr("Licence number", "লাইসেন্স নম্বর")) },
                enabled = !viewOnly,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                phone, { phone = it },
                label = { Text(tr("Phone", "ফোন")) },
                enabled = !viewOnly,
                isError = "phone" in fieldErrors,
                modifier = Modifier.fillMaxWidth(),
            )
            fieldErrors["phone"]?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(open24, { open24 = it }, enabled = !viewOnly)
                Text(tr("Open 24 hours", "২৪ ঘণ্টা খোলা"))
            }
            // Times are offered only when the lab is not open 24 hours. Turning 24 hours on keeps
            // openAt and closeAt in state, but save ignores them.
            if (!open24) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton({ timeFor = 1 }, enabled = !viewOnly) {
                        Text(openAt.ifBlank { tr("Opens at", "\u0996\u09cb\u09b2\u09c7") })
                    }
                    OutlinedButton({ timeFor = 2 }, enabled = !viewOnly) {
                        Text(closeAt.ifBlank { tr("Closes at", "\u09ac\u09a8\u09cd\u09a7 \u09b9\u09af\u09bc") })
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(homeCollection, { homeCollection = it }, enabled = !viewOnly)
                Text(ListingText.homeSample())
            }
            saveError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            if (viewOnly) {
                Button({ viewOnly = false }) { Text(tr("Edit", "সম্পাদনা")) }
            } else {
                Button(
                    {
                        // Only name, district and phone are required, and only blank is checked.
                        // The map keys match the fieldErrors lookups beside each field.
                        val errors = buildMap {
                            if (name.isBlank()) put("name", tr("Enter the lab name", "ল্যাবের নাম লিখুন"))
                            if (district.isBlank()) put("district", tr("Choose the area", "এলাকা বাছুন"))
                            if (phone.isBlank()) put("phone", tr("Enter a phone number", "ফোন নম্বর লিখুন"))
                        }
                        fieldErrors = errors
                        if (errors.isEmpty()) {
                            // The save runs in this composable's scope. While saving is true the
                            // button is disabled and shows a progress indicator.
                            scope.launch {
                                saving = true
                                saveError = null
                                try {
                                    // The first argument tells saveLab whether this is a new lab.
                                    // Hours: 24 hours gives Value(true, "", ""). Otherwise a blank
                                    // opening time sends null, even if a closing time is set. For
                                    // example, openAt "08:00" with closeAt "" gives Value(false,
                                    // "08:00", ""). getOrThrow turns a failed Result into an
                                    // exception for the catch below.
                                    val saved = saveLab(
                                        existing == null, facilityId, name.trim(), district, upazilaId,
                                        address.trim(), licenseNo.trim(), phone.trim(),
                                        if (open24) LabHours.Value(true, "", "")
                                        else if (openAt.isBlank()) null else LabHours.Value(false, openAt, closeAt),
                                        homeCollection, emptyMap(),
                                    ).getOrThrow()
                                    // A successful save that returns null leaves the screen open
                                    // and shows no error.
                                    if (saved != null) onSaved(saved)
                                } catch (e: Throwable) {
                                    // Cancellation is rethrown, as in the list load. Any other
                                    // error, timeouts included, is shown under the form.
                                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                    saveError = e.userText()
                                }
                                // Reached after a success or after a handled error, so the button
                                // is enabled again.
                                saving = false
                            }
                        }
                    },
                    enabled = !saving,
                ) {
                    if (saving) CircularProgressIndicator() else Text(tr("Save", "সংরক্ষণ করুন"))
                }
            }
        }
    }

    if (hospitalPick) {
        // The picker is limited to the current district, or unlimited when the district is blank.
        // A pick links facilityId and overwrites the name and area. It fills the address only when
        // that is blank. The Bangla name is used when the app is in Bangla and nameBn is not
        // blank.
        HospitalPickerDialog(
            district.ifBlank { null },
            onPick = { hospital: Hospital ->
                facilityId = hospital.id
                name = if (isBangla() && hospital.nameBn.isNotBlank()) hospital.nameBn else hospital.nameEn
                district = hospital.district
                upazilaId = hospital.upazilaId
                if (address.isBlank()) address = hospital.address
                hospitalPick = false
            },
            onDismiss = { hospitalPick = false },
        )
    }
    if (timeFor != 0) {
        // The stored time is split on ":" to preset the picker. Missing or unparsable parts fall
        // back to hour 8 for opening, hour 22 for closing, and minute 0. For example, "9:30" gives
        // 9 and 30, and "" for closing gives 22:00.
        val parts = (if (timeFor == 1) openAt else closeAt).split(":")
        TimePickerPopup(
            parts.getOrNull(0)?.toIntOrNull() ?: if (timeFor == 1) 8 else 22,
            parts.getOrNull(1)?.toIntOrNull() ?: 0,
            { h, m ->
                if (timeFor == 1) openAt = Weekdays.hhmm(h, m) else closeAt = Weekdays.hhmm(h, m)
            },
            { timeFor = 0 },
            tr(if (timeFor == 1) "Opens at" else "Closes at",
                if (timeFor == 1) "\u0996\u09cb\u09b2\u09c7" else "\u09ac\u09a8\u09cd\u09a7 \u09b9\u09af\u09bc"),
        )
    }
}

/** Lab staff enter (or correct) the results of an order and send them to the patient. */
@Composable
fun LabReportEntryDialog(order: LabOrder, onDismiss: () -> Unit, onSent: (String) -> Unit) {
    val scope = rememberCoroutineScope()
    // A snapshot state list, so replacing one row by index recomposes the rows that read it.
    val rows = remember { mutableStateListOf<EntryRow>() }
    // Stays false until the load effect has filled rows and photos. needsReason depends on it, so
    // a half-loaded form is never judged as an edit.
    val loaded = remember { mutableStateOf(false) }
    val keepRanges = remember { mutableStateOf(false) }
    val note = remember { mutableStateOf(order.report?.note ?: "") }
    val photos = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val reason = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val confirming = remember { mutableStateOf(false) }
    val partialChoice = remember { mutableStateOf(false) }
    val cancelledOk = remember { mutableStateOf(false) }
    val valuesOk = remember { mutableStateOf(false) }
    // Each of these three holds the text of a question. While a text is non-null, its dialog at
    // the end of this function is shown.
    val askCancelled = remember { mutableStateOf<String?>(null) }
    val askBill = remember { mutableStateOf<String?>(null) }
    val askValues = remember { mutableStateOf<String?>(null) }
    // the unpaid-bill choice of the last send attempt, reused when a server question is answered
    val lastUnpaid = remember { mutableStateOf("") }
    // Only "male" or "female" from the order counts as known. Anything else leaves it blank, which
    // lets staff choose a sex, and that choice reloads the form.
    val knownSex = order.patientGender.takeIf { it == "male" || it == "female" } ?: ""
    val sex = remember { mutableStateOf("") }
    val child = remember { mutableStateOf(false) }
    // An order already in "reported" status means this send is a correction of an earlier report.
    val sentBefore = order.status == "reported"

    // Six optional photo slots. Their keys p1 to p6 are the same keys the load effect uses when it
    // rebuilds the photos map.
    val docSpecs = remember {
        listOf(
            DocSpec("p1", tr("Report photo 1", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f\u09c7\u09b0 \u099b\u09ac\u09bf \u09e7"),
                tr("Optional", "\u0990\u099a\u09cd\u099b\u09bf\u0995"), false),
            DocSpec("p2", tr("Report photo 2", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f\u09c7\u09b0 \u099b\u09ac\u09bf \u09e8"),
                tr("Optional", "\u0990\u099a\u09cd\u099b\u09bf\u0995"), false),
            DocSpec("p3", tr("Report photo 3", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f\u09c7\u09b0 \u099b\u09ac\u09bf \u09e9"),
                tr("Optional", "\u0990\u099a\u09cd\u099b\u09bf\u0995"), false),
            DocSpec("p4", tr("Report photo 4", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f\u09c7\u09b0 \u099b\u09ac\u09bf \u09ea"),
                tr("Optional", "\u0990\u099a\u09cd\u099b\u09bf\u0995"), false),
            DocSpec("p5", tr("Report photo 5", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f\u09c7\u09b0 \u099b\u09ac\u09bf \u09eb"),
                tr("Optional", "\u0990\u099a\u09cd\u099b\u09bf\u0995"), false),
            DocSpec("p6", tr("Report photo 6", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f\u09c7\u09b0 \u099b\u09ac\u09bf \u09ec"),
                tr("Optional", "\u0990\u099a\u09cd\u099b\u09bf\u0995"), false),
        )
    }

    // Keyed by order.id, so the form loads once per order and again only if the order changes.
    LaunchedEffect(order.id) {
        val forms = try {
            RxNet.labForm(order.id)
        } catch (e: Throwable) {
            // Cancellation is rethrown. Any other failure, timeouts included, falls back to the
            // free rows below instead of showing an error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // no form from the server: one free row per ordered test
            LabForms(order.tests.map { test -> LabForm(test, null, test, emptyList()) })
        }
        child.value = forms.child
        // Rows are cleared before they are added, so a rerun of this effect does not duplicate
        // them.
        rows.clear()
        rows.addAll(LabEntryRows.from(forms.forms, forms.child))
        val items = order.report?.items ?: emptyList()
        if (items.isNotEmpty()) {
            // Earlier results are put into the form rows by index. Results that match no row are
            // added after them as free rows.
            val (prefilled, extra) = LabReportLogic.prefill(rows.map { it.r }, items)
            prefilled.forEachIndexed { i, result ->
                rows[i] = rows[i].copy(r = result, flagSet = result.result.isNotBlank())
            }
            extra.forEach { result ->
                rows.add(EntryRow(LabReportLogic.asFree(result), false, false, emptyList(), Pair(null, null), "", "", flagSet = true))
            }
        }
        // Earlier photos go into slots p1 to p6 in order, blanks dropped, at most six, also when the
        // earlier report had photos alone. For example, ["a", "", "b"] gives p1 = a and p2 = b.
        photos.value = (order.report?.photos ?: emptyList())
            .filter { it.isNotBlank() }
            .take(6)
            .mapIndexed { i, url -> "p${i + 1}" to url }
            .toMap()
        // Set last, after rows and photos are in place, so that needsReason and canSend see
        // complete data.
        loaded.value = true
    }

    // Runs when staff choose a sex. It does nothing at the start, while the sex is blank, and
    // whenever the order already has a known sex.
    LaunchedEffect(sex.value) {
        if (sex.value.isBlank() || knownSex.isNotBlank()) return@LaunchedEffect
        try {
            val forms = RxNet.labForm(order.id, sex.value)
            // The form for that sex updates rows in place by index. Returned rows past the current
            // count are dropped, and rows past the returned count keep their values. With 3 rows
            // and 4 returned, only the first 3 are written.
            LabEntryRows.withForm(rows.toList(), forms.forms, forms.child).forEachIndexed { i, row ->
                if (i < rows.size) rows[i] = row
            }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // A failed reload shows an error and leaves the current rows unchanged.
            errorMsg.value = e.userText()
        }
    }

    // Only rows with both a test name and a result become report items. filledCount counts those
    // items.
    val items = rows.filter { it.r.test.isNotBlank() && it.r.result.isNotBlank() }.map { LabEntryRows.item(it) }
    val filledCount = items.size
    // Compares the ordered tests with the filled rows, using each row's form test. The
    // confirmation dialog uses the result to offer a partial or full send.
    val pending = LabReportLogic.pending(order.tests, rows.map { FilledRow(it.formTest, it.r) })
    // Compares the trimmed notes and the photo URLs in order. The photos map is built with toMap,
    // which keeps insertion order, so untouched photos compare equal. For example, earlier ["a",
    // "", "b"] gives values [a, b] on both sides.
    val sameAsSent = note.value.trim() == (order.report?.note ?: "").trim() &&
        photos.value.values.filter { it.isNotBlank() } ==
        (order.report?.photos ?: emptyList()).filter { it.isNotBlank() }.take(6)
    // Always false until loading ends. After that, LabReportLogic decides from the earlier status,
    // the partial flag, the earlier and current items, and whether note and photos are unchanged.
    val needsReason = loaded.value && LabReportLogic.needsReason(
        sentBefore, order.partial, order.report?.items ?: emptyList(), items, sameAsSent,
    )
    // Sending needs no send in progress, at least one filled item or one photo, and, when a reason
    // is needed, a reason of at least 3 characters after trimming. For example, " ok " trims to 2
    // characters and blocks the send.
    val canSend = !busy.value &&
        (filledCount > 0 || photos.value.isNotEmpty()) &&
        (!needsReason || reason.value.trim().length >= 3)

    // The dismiss action does nothing while busy, so the dialog cannot be closed during a send.
    DetailDialog({ if (!busy.value) onDismiss() }, false, true) {
        LabReportEntryContent(sentBefore, order, onDismiss, busy, loaded, canSend, errorMsg, rows, confirming,
            needsReason, knownSex, docSpecs, reason, child, sex, keepRanges, note, photos)
    }

    if (confirming.value) {
        // A blank patient name falls back to a generic phrase in both languages.
        val patientName = order.patientName.ifBlank { tr("the patient", "\u09b0\u09cb\u0997\u09c0") }
        // A correction warns that the earlier version stays, while a first send tells staff that a
        // later correction needs a reason.
        val ask = if (sentBefore) {
            tr("The corrected report goes to $patientName right away; the earlier version stays.",
                "\u09b8\u0982\u09b6\u09cb\u09a7\u09bf\u09a4 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f " + patientName +
                    "-\u098f\u09b0 \u0995\u09be\u099b\u09c7 \u09b8\u09be\u09a5\u09c7 \u09b8\u09be\u09a5\u09c7 \u09af\u09be\u09ac\u09c7; \u0986\u0997\u09c7\u09b0 \u09b8\u0982\u09b8\u09cd\u0995\u09b0\u09a3 \u09a5\u09be\u0995\u09ac\u09c7\u0964")
        } else {
            tr("It goes to $patientName right away. If something is wrong later, you can correct it with a reason.",
                patientName +
                    "-\u098f\u09b0 \u0995\u09be\u099b\u09c7 \u09b8\u09be\u09a5\u09c7 \u09b8\u09be\u09a5\u09c7 \u09af\u09be\u09ac\u09c7\u0964 \u09aa\u09b0\u09c7 \u09ad\u09c1\u09b2 \u09b9\u09b2\u09c7 \u0995\u09be\u09b0\u09a3 \u09b2\u09bf\u0996\u09c7 \u09b8\u0982\u09b6\u09cb\u09a7\u09a8 \u0995\u09b0\u09be \u09af\u09be\u09ac\u09c7\u0964")
        }
        // Both the send button and the text content receive every shared state holder, so either
        // can start a send and raise a follow-up question.
        AlertDialog(
            onDismissRequest = { confirming.value = false },
            // With items still pending the content offers the partial and full sends instead.
            confirmButton = {
                LabReportSendButton(pending, scope, knownSex, order, sentBefore, onSent, confirming, partialChoice,
                    lastUnpaid, busy, errorMsg, rows, sex, keepRanges, child, note, photos, cancelledOk, reason,
                    valuesOk, askCancelled, askBill, askValues)
            },
            dismissButton = {
                TextButton({ confirming.value = false }) { Text(tr("Back", "ফিরে যান")) }
            },
            title = {
                Text(
                    if (sentBefore) tr("Send the corrected report?", "সংশোধিত রিপোর্ট পাঠাবেন?")
                    else tr("Send the report?", "রিপোর্ট পাঠাবেন?")
                )
            },
            text = {
                LabReportEntryDialogContent(ask, filledCount, pending, scope, knownSex, order, sentBefore, onSent,
                    confirming, partialChoice, lastUnpaid, busy, errorMsg, rows, sex, keepRanges, child, note, photos,
                    cancelledOk, reason, valuesOk, askCancelled, askBill, askValues)()
            },
        )
    }

    // Asked when the prescription was cancelled. ReportEntryCancelButton returns a composable that
    // is called here with (). Cancel only clears the question and keeps all entered data.
    askCancelled.value?.let { ask ->
        AlertDialog(
            onDismissRequest = { askCancelled.value = null },
            confirmButton = {
                ReportEntryCancelButton(scope, knownSex, order, sentBefore, onSent, askCancelled, cancelledOk, lastUnpaid,
                    busy, errorMsg, rows, sex, keepRanges, child, note, photos, partialChoice, reason, valuesOk,
                    askBill, askValues)()
            },
            dismissButton = {
                TextButton({ askCancelled.value = null }) { Text(tr("Cancel", "বাতিল")) }
            },
            title = { Text(tr("The prescription was cancelled", "প্রেসক্রিপশনটি বাতিল হয়েছে")) },
            text = { Text(ask) },
        )
    }

    // Asks staff to check the values. Check again only closes the question, so they can change
    // rows before sending again. SendButton gets valuesOk and the other answers.
    askValues.value?.let { ask ->
        AlertDialog(
            onDismissRequest = { askValues.value = null },
            confirmButton = {
                SendButton(scope, knownSex, order, sentBefore, onSent, askValues, valuesOk, lastUnpaid, busy, errorMsg,
                    rows, sex, keepRanges, child, note, photos, cancelledOk, partialChoice, reason, askCancelled, askBill)
            },
            dismissButton = {
                TextButton({ askValues.value = null }) { Text(tr("Check again", "আবার দেখি")) }
            },
            title = { Text(tr("Check the values", "মানগুলো দেখে নিন")) },
            text = { Text(ask, modifier = Modifier.testTag("lab_values_ask")) },
        )
    }

    // The unpaid-bill question offers two actions, LabBillSendButton and HoldButton, and both
    // receive lastUnpaid along with the other state. Dismissing outside the dialog only clears the
    // question.
    askBill.value?.let { ask ->
        AlertDialog(
            onDismissRequest = { askBill.value = null },
            confirmButton = {
                LabBillSendButton(scope, knownSex, order, sentBefore, onSent, askBill, lastUnpaid, busy, errorMsg,
                    rows, sex, keepRanges, child, note, photos, cancelledOk, partialChoice, reason, valuesOk,
                    askCancelled, askValues)()
            },
            dismissButton = {
                HoldButton(scope, knownSex, order, sentBefore, onSent, askBill, lastUnpaid, busy, errorMsg,
                    rows, sex, keepRanges, child, note, photos, cancelledOk, partialChoice, reason, valuesOk,
                    askCancelled, askValues)
            },
            title = { Text(tr("The bill is not paid", "বিল পরিশোধ হয়নি")) },
            text = { Text(ask) },
        )
    }
}
