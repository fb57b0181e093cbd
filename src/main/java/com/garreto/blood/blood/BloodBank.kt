/*
 * Models one blood bank listing and provides three Compose screens built on it: an owner's section
 * for managing the account's banks, an add-or-edit form dialog, and the public finder list. The
 * owner section loads through BloodBanks.mine(), plus call counts from BloodBanks.stats() in the
 * full list, inside an effect keyed on a reload counter; every save, removal or close of the staff
 * dialog bumps that counter to refetch. The form keeps each field in remembered state and passes
 * those states to separate content, save and remove pieces, which report back through onSaved and
 * onDeleted. The finder refetches from BloodBanks.near whenever area, sort or a filter changes,
 * narrows the result by search text on the device, and edits filters on a draft that is applied
 * only on confirm.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.TimePickerPopup
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.work.OneLineEmpty
import com.garreto.blood.work.StaffDialog
import com.garreto.blood.work.StaffPage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject
import androidx.compose.ui.platform.LocalContext
import com.garreto.blood.doctor.Areas
import com.garreto.blood.listings.ActiveFilter
import com.garreto.blood.listings.DraftAreaSheet
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.Listing
import com.garreto.blood.listings.ListingDetail
import com.garreto.blood.listings.ListingFilterSheet
import com.garreto.blood.listings.ListingList
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.listings.ListingType
import com.garreto.blood.listings.areaText
import com.garreto.blood.listings.bloodBankCard
import com.garreto.blood.listings.bloodBankDetail
import kotlinx.coroutines.launch
import com.garreto.blood.doctor.Weekdays
import com.garreto.blood.listings.ListingExtras
import com.garreto.blood.work.ChangeFlags

/** One blood bank listing. */
data class BloodBank(
    val id: String,
    val name: String,
    val kind: String,
    val phone: String,
    val district: String,
    val upazilaId: Int?,
    val address: String,
    val open24: Boolean,
    val openAt: String,
    val closeAt: String,
    val openNow: Boolean,
    val services: List<String>,
    val licenseNo: String = "",
    val status: String = "",
    val statusReason: String = "",
    val closedDays: List<Int> = emptyList(),
    val docsMissing: Boolean = false,
    val docsRequested: Boolean = false,
    val docsNote: String = "",
    val extras: ListingExtras = ListingExtras(),
    val change: ChangeFlags = ChangeFlags(),
    /** The proposed form of this bank, if any. */
    val pendingForm: BloodBank? = null,
    val role: String = "",
) {
    /** "Open 24 hours" or "open – close"; empty when neither is set. */
    val hoursText: String
        get() = when {
            // open24 is checked first, so a bank flagged as open 24 hours shows that text even
            // when opening and closing times are also stored.
            open24 -> tr("Open 24 hours", "২৪ ঘণ্টা খোলা")
            // Only openAt decides this branch; closeAt is passed to Weekdays.time whatever it
            // holds, even when blank.
            openAt.isNotBlank() ->
                "${Weekdays.time(openAt)} – ${Weekdays.time(closeAt)}"
            else -> ""
        }
}

/**
 * The account's blood banks. [mode] "all" lists every bank with add, edit, staff and call counts;
 * with [managedId] the section works on that one bank: "about" shows its details and edit, "staff"
 * its staff and "stock" its stock editor, while "none" shows only the dialogs. [startAdding] and
 * [startEditing] open the form at once; [onAdded] and [onEdited] follow a save, [onChanged] any
 * change in the list, and [onGone] the bank's removal.
 */
@Composable
fun MyBloodBanksSection(
    profile: Profile,
    managedId: String? = null,
    mode: String = "all",
    onGone: () -> Unit = {},
    startAdding: Boolean = false,
    startEditing: Boolean = false,
    onAdded: () -> Unit = {},
    onEdited: () -> Unit = {},
    onChanged: () -> Unit = {},
) {
    // Null means not loaded yet, which differs from an empty list that means loaded with no banks;
    // the when block below relies on that difference to choose between loading, error and content.
    var banks by remember { mutableStateOf<List<BloodBank>?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    // Its only job is to key the load effect: each increment re-runs the fetch.
    val reload = remember { mutableIntStateOf(0) }
    val editing = remember { mutableStateOf<BloodBank?>(null) }
    var adding by remember { mutableStateOf(startAdding) }
    // A pending request to open the editor; the effect further down honours it once the banks have
    // loaded and then clears it.
    var editWanted by remember { mutableStateOf(startEditing) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val staffOf = remember { mutableStateOf<BloodBank?>(null) }
    // Call-count objects keyed by bank id; they are filled only in "all" mode and stay empty
    // otherwise.
    val stats = remember { mutableStateOf<Map<String, JSONObject>>(emptyMap()) }
    val openStats = remember { mutableStateOf<String?>(null) }
    // Runs on first composition and after each reload bump. On failure banks keeps its previous
    // value, so a list that is already shown stays and the error appears under it.
    LaunchedEffect(reload.intValue) {
        try {
            banks = BloodBanks.mine()
            err = null
            // Call counts only matter to the full list.
            if (mode == "all") {
                // A missing "items" array counts as length 0, which leaves an empty map; entries
                // that are not objects are dropped, and when two entries share an id the later one
                // wins in associateBy.
                val items = BloodBanks.stats().optJSONArray("items")
                stats.value = (0 until (items?.length() ?: 0)).mapNotNull { items?.optJSONObject(it) }
                    .associateBy { it.optString("id") }
            }
        } catch (e: Throwable) {
            // Ordinary cancellation, such as leaving the screen, is rethrown so the coroutine
            // ends; a timeout, although it is a CancellationException, is shown as a load error
            // instead.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = e.userText()
        }
    }
    val list = banks
    // With managedId this keeps only the bank with that id, and is empty when the account has no
    // such bank.
    val shown = if (managedId == null) list else list?.filter { it.id == managedId }
    // Opening the editor waits for the bank to load.
    LaunchedEffect(shown, editWanted) {
        // Waits until shown is non-null; if the managed bank is absent, firstOrNull gives null,
        // the editor stays closed and the request is still cleared. In "all" mode the first bank
        // in the list is the one opened.
        if (editWanted && shown != null) {
            editing.value = shown.firstOrNull()
            editWanted = false
        }
    }
    if (mode != "none") Column(Modifier.fillMaxWidth().testTag("my_bloodbanks"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        when {
            // The error row appears only while nothing has ever loaded; its retry bumps the reload
            // counter.
            shown == null && err != null -> LoadFailedRow(err, { reload.intValue++ })
            shown == null -> LoadingRow()
            // Staff mode shows a staff page for each shown bank and no cards.
            mode == "staff" -> shown.forEach { b -> StaffPage("bloodbank", b.id, b.name) }
            else -> {
                if (shown.isEmpty()) OneLineEmpty(tr("No blood bank listed yet", "এখনো কোনো ব্লাড ব্যাংক দেওয়া হয়নি"))
                shown.forEach { b ->
                    Card(
                        Modifier.fillMaxWidth().testTag("my_bank_${b.id}"),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
                    ) {
                        // The third argument is true only in the "all" and "stock" modes; the
                        // shared states are handed over so that actions inside a card can open the
                        // editor, the staff dialog or the stats, or request a reload.
                        with(BloodBankSectionItem(b, mode, mode == "all" || mode == "stock", editing, reload, infoMsg, staffOf, stats, openStats)) { Content() }
                    }
                }
                InfoText(infoMsg.value)
                // With a list on screen, the message from a failed reload appears below it instead
                // of replacing the list.
                if (shown.isNotEmpty()) ErrorText(err)
            }
        }
        if (mode == "all") {
            // Adding is offered only in the full list.
            Button({ adding = true }, Modifier.heightIn(min = 48.dp).testTag("bank_add")) {
                Text(tr("Add a blood bank", "ব্লাড ব্যাংক যোগ করুন"))
            }
        }
    }
    val edit = editing.value
    // Adding and editing share one dialog; when adding is set and edit is null, the form creates a
    // new bank.
    if (adding || edit != null) {
        // Clears both flags so the dialog closes no matter which of them opened it.
        val close = { adding = false; editing.value = null }
        // A form opened at once by the caller reports its end even when it is only dismissed.
        val dismiss = { close(); if (startAdding) onAdded(); if (startEditing) onEdited() }
        BloodBankEditDialog(edit, profile, dismiss, { msg ->
            val wasAdding = edit == null
            close()
            infoMsg.value = msg
            // Bumping the counter refetches the list so the saved bank shows its new data.
            reload.intValue++
            onChanged()
            if (wasAdding) onAdded() else onEdited()
        }, {
            close()
            reload.intValue++
            onChanged()
            // onGone is called after the refetch has been requested and the caller has been told
            // of the change.
            onGone()
        })
    }
    // Closing the staff dialog also reloads the list.
    staffOf.value?.let { b ->
        StaffDialog("bloodbank", b.id, b.name) { staffOf.value = null; reload.intValue++ }
    }
}

/**
 * Form to add a blood bank ([existing] null) or change one; an existing bank can also be removed
 * here. [onSaved] gets the message about the save, [onDeleted] follows the removal.
 */
@Composable
fun BloodBankEditDialog(
    existing: BloodBank?,
    profile: Profile,
    onDismiss: () -> Unit,
    onSaved: (String) -> Unit,
    onDeleted: () -> Unit,
) {
    // The scope is cancelled when the dialog leaves composition; the save and remove pieces
    // receive it to run their requests.
    val scope = rememberCoroutineScope()
    // Prefill from the pending form when there is one, so an unfinished edit continues.
    val base = existing?.pendingForm ?: existing
    val name = remember { mutableStateOf(base?.name ?: "") }
    // A new bank starts with the first kind code, "govt".
    val kind = remember { mutableStateOf(base?.kind ?: BloodBankInfo.KINDS.first()) }
    // A new bank starts with the profile's phone and district.
    val phone = remember { mutableStateOf(base?.phone ?: profile.phone) }
    val licenseNo = remember { mutableStateOf(base?.licenseNo ?: "") }
    // A profile without a place name gives an empty district.
    val district = remember { mutableStateOf(base?.district ?: profile.placeName.orEmpty()) }
    // Only an existing bank supplies an upazila; a new bank starts with none.
    val upazilaId = remember { mutableStateOf(base?.upazilaId) }
    val address = remember { mutableStateOf(base?.address ?: "") }
    val open24 = remember { mutableStateOf(base?.open24 ?: false) }
    // Which time is being picked: 0 opening, 1 closing, -1 none.
    val pickTime = remember { mutableStateOf(-1) }
    // A blank stored time falls back to the default: for example an openAt of "" becomes null
    // through ifBlank and then "09:00".
    val openAt = remember { mutableStateOf(base?.openAt?.ifBlank { null } ?: "09:00") }
    val closeAt = remember { mutableStateOf(base?.closeAt?.ifBlank { null } ?: "17:00") }
    // Kept as sets, so toggling a day or a service never adds a duplicate.
    val closedDays = remember { mutableStateOf(base?.closedDays?.toSet() ?: emptySet()) }
    val services = remember { mutableStateOf(base?.services?.toSet() ?: emptySet()) }
    // Documents always start empty, even when editing an existing bank.
    val docs = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // An existing bank has already accepted the terms.
    val agreed = remember { mutableStateOf(existing != null) }
    // While a request runs, busy blocks dismissing the form, the cancel button and the removal
    // prompt.
    val busy = remember { mutableStateOf(false) }
    val askRemove = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }

    FormDialog(
        if (existing == null) tr("Add a blood bank", "ব্লাড ব্যাংক যোগ করুন")
        else tr("Edit blood bank", "ব্লাড ব্যাংকের তথ্য বদলান"),
        { if (!busy.value) onDismiss() },
        {
            BloodBankEditDialogContent(
                existing, name, kind, phone, licenseNo, district, upazilaId, address, open24, pickTime,
                openAt, closeAt, closedDays, services, docs, agreed, busy, askRemove, errorMsg,
            )()
        },
        {
            BloodBankSaveButton(
                existing, scope, onSaved, busy, district, name, phone, kind, licenseNo, address, open24,
                openAt, closeAt, services, docs, agreed, errorMsg, upazilaId, closedDays,
            )()
        },
        { TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) } },
    )
    // The picker shows only while a time is being chosen; 0 edits the opening time and 1 the
    // closing time.
    if (pickTime.value >= 0) {
        val at = if (pickTime.value == 0) openAt else closeAt
        // Splits "HH:MM" into numbers: "09:30" gives 9 and 30, while a part that is missing or not
        // a number gives null, and the picker receives that null.
        val (h, m) = at.value.split(":").map { it.toIntOrNull() }.let { it.getOrNull(0) to it.getOrNull(1) }
        // The chosen time is written with two digits each, so 7 and 5 become "07:05"; both
        // choosing and cancelling reset pickTime to -1.
        TimePickerPopup(h, m, { hour, minute ->
            at.value = "%02d:%02d".format(hour, minute)
            pickTime.value = -1
        }, { pickTime.value = -1 }, if (pickTime.value == 0) tr("Opens at", "খোলে") else tr("Closes at", "বন্ধ হয়"))
    }
    // The removal prompt can show only for an existing bank, since a new one has nothing to
    // remove.
    if (askRemove.value && existing != null) {
        AlertDialog(
            onDismissRequest = { if (!busy.value) askRemove.value = false },
            confirmButton = { BloodBankRemoveButton(scope, existing, onDeleted, busy, askRemove, errorMsg)() },
            dismissButton = { BloodBankCancelRemoveButton(askRemove, busy)() },
            title = { Text(tr("Remove this blood bank?", "এই ব্লাড ব্যাংক সরাবেন?")) },
            text = { Text(existing.name) },
        )
    }
}

/**
 * The blood bank listing: banks of the chosen area, searched by name and filtered by blood group,
 * open now and open 24 hours. A call is logged for the bank. With nothing found the empty state
 * offers [onNewRequest].
 */
@Composable
fun BloodBankContent(profile: Profile, onNewRequest: () -> Unit) {
    val context = LocalContext.current
    // remember runs Areas.ensure once for this screen instead of on every recomposition.
    remember { Areas.ensure(context) }
    val scope = rememberCoroutineScope()
    val query = remember { mutableStateOf("") }
    // Starts at the profile's place; null means no area is chosen yet.
    val district = remember { mutableStateOf(profile.placeName) }
    val upazilaId = remember { mutableStateOf<Int?>(null) }
    val openNowOnly = remember { mutableStateOf(false) }
    val open24 = remember { mutableStateOf(false) }
    val group = remember { mutableStateOf<String?>(null) }
    val draft = remember { mutableStateOf<ListDraft?>(null) }
    val showArea = remember { mutableStateOf(false) }
    val banks = remember { mutableStateOf<List<BloodBank>?>(null) }
    val loadFailed = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val retryTick = remember { mutableIntStateOf(0) }
    var detail by remember { mutableStateOf<BloodBank?>(null) }
    var pickedSort by remember { mutableStateOf<ListingSort?>(null) }
    // A nullable pair derived from the profile and the chosen area; its two parts go to the fetch
    // as separate arguments.
    val point = Listing.profilePoint(profile, district.value, upazilaId.value)
    val sorts = Listing.sortsFor(ListingType.BLOODBANK)
    // A sort the user picked is kept only while it is still offered; otherwise the default
    // applies, and that default depends on whether a point or an upazila is known.
    val sort = pickedSort?.takeIf { it in sorts }
        ?: Listing.defaultSort(ListingType.BLOODBANK, point != null || upazilaId.value != null)

    // Any change of area, sort, filter or retry counter refetches; the search text is not a key,
    // because searching happens locally below.
    LaunchedEffect(district.value, upazilaId.value, sort, openNowOnly.value, open24.value, group.value, retryTick.intValue) {
        val d = district.value
        // With no area chosen nothing is fetched; the empty state asks for an area.
        if (d == null) {
            banks.value = emptyList()
            return@LaunchedEffect
        }
        // Setting null first makes the list show its loading state while fetching.
        banks.value = null
        loadFailed.value = false
        try {
            banks.value = BloodBanks.near(d, upazilaId.value, open24.value, sort, point?.first, point?.second, openNowOnly.value, group.value)
            errorMsg.value = null
        } catch (e: Throwable) {
            // As in the owner section, only a timeout among cancellations counts as a failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
            loadFailed.value = true
            // A failure leaves an empty list with loadFailed set, and both the empty state and the
            // status messages receive that flag.
            banks.value = emptyList()
        }
    }

    // The dialer opens first, and the call is then logged in the background through the screen's
    // scope.
    val call: (BloodBank) -> Unit = { b ->
        ShareUtil.dial(context, b.phone)
        scope.launch { callBloodBank(b) }
    }
    // The search text is matched against name, address and area label by Listing.matches.
    val shown = (banks.value ?: emptyList()).filter { Listing.matches(query.value, it.name, it.address, Areas.label(it.district, it.upazilaId)) }
    // Clears only the filters; the empty state's reset also clears the search text.
    val clearFilters = { openNowOnly.value = false; open24.value = false; group.value = null }
    val active = listOfNotNull(
        group.value?.let { g -> ActiveFilter(g, "active_group") { group.value = null } },
        if (openNowOnly.value) ActiveFilter(tr("Open now", "এখন খোলা"), "active_open_now") { openNowOnly.value = false } else null,
        if (open24.value) ActiveFilter(tr("Open 24 hours", "২৪ ঘণ্টা খোলা"), "active_24h") { open24.value = false } else null,
    )
    // Tells the empty state whether a filter or search could be the reason nothing is shown.
    val filtered = active.isNotEmpty() || query.value.isNotBlank()
    ListingList(
        { BloodBankFinderControls(active, sort, clearFilters, query, district, upazilaId, openNowOnly, open24, group, draft)() },
        banks.value == null,
        shown.map { b -> bloodBankCard(b, { detail = b }, { call(b) }, null) },
        {
            BloodBankFinderEmptyState(filtered, { clearFilters(); query.value = "" }, onNewRequest, loadFailed, district, showArea)()
        },
        messages = { BloodBankFinderStatus(loadFailed, errorMsg, retryTick, infoMsg)() },
    )

    // The sheet edits a draft copy; only its apply action copies the values into live state, so
    // dismissing discards the changes.
    draft.value?.let { current ->
        ListingFilterSheet(
            { draft.value = null },
            {
                // The sort is stored only when it was changed, so an untouched draft leaves the
                // screen on the default sort.
                if (current.sort != sort) pickedSort = current.sort
                district.value = current.district
                upazilaId.value = current.upazilaId
                // Filter values are read from the draft under the keys "group", "open" and "h24".
                group.value = current["group"]
                openNowOnly.value = current.on("open")
                open24.value = current.on("h24")
                draft.value = null
            },
            { clearFilters(); draft.value = null },
            areaText(current.district, current.upazilaId),
            { showArea.value = true },
            current.sort,
            sorts,
            { picked -> draft.value = current.copy(sort = picked) },
            ListingType.BLOODBANK,
        ) { BloodBankFilterSheetContent(current, draft)() }
    }
    if (showArea.value) {
        // The area sheet receives both the draft and the live area states.
        DraftAreaSheet(draft, district, upazilaId, showArea)
    }
    // Tapping a card sets detail; closing the detail view clears it.
    detail?.let { b -> ListingDetail(bloodBankDetail(b, { call(b) }, null), { detail = null }) }
}
