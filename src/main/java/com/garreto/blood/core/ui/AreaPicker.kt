/*
 * Provides Compose dialogs for choosing a hospital by area and name, for requesting a hospital
 * that is not listed, and for admins to resolve pending requests, plus the district/upazila/union
 * chip row that the first two share. HospitalPickerDialog loads the hospitals of the chosen
 * district, filters them off the main thread by upazila and search text, and lists them with a row
 * that opens AddHospitalDialog. That form is seeded with the picker's query and area. It shows
 * similar hospitals already listed, submits the request, and reports either a duplicate or a sent
 * message back to the picker. AreaChips keeps only which picker is open and always hands the
 * caller the whole new district, upazila and union triple. Every suspending call rethrows plain
 * cancellation but turns a timeout into a visible error.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Areas
import com.garreto.blood.doctor.Hospital
import com.garreto.blood.doctor.HospitalRequestItem
import com.garreto.blood.doctor.Hospitals
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Searchable hospital picker; can add/suggest a missing hospital. */
@Composable
fun HospitalPickerDialog(
    initialDistrict: String?,
    initialUpazilaId: Int? = null,
    onPick: (Hospital) -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // remember has no key, so these start from the initial arguments only on first composition,
    // and later changes to initialDistrict or initialUpazilaId do not reset them.
    var district by remember { mutableStateOf(initialDistrict) }
    var upazilaId by remember { mutableStateOf(initialUpazilaId) }
    // Holds the unfiltered hospitals of the current district; the narrowed list that is drawn
    // comes from shown below.
    var list by remember { mutableStateOf<List<Hospital>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var q by remember { mutableStateOf("") }
    var showAdd by remember { mutableStateOf(false) }
    var sentMsg by remember { mutableStateOf<String?>(null) }

    // Restarts whenever district changes and cancels any load still running for the previous
    // district; a null district leaves the current list and flags untouched.
    LaunchedEffect(district) {
        val d = district ?: return@LaunchedEffect
        loading = true
        errorMsg = null
        try {
            list = Hospitals.inDistrict(d, true)
        } catch (t: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so this
            // rethrows only real cancellation (district changed, dialog left) and shows a timeout
            // as an error message instead.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            errorMsg = userText(t)
        }
        loading = false
    }

    // The trimmed text is used both for filtering and as the starting name when the add form
    // opens.
    val query = q.trim()
    // Recomputed whenever list, upazilaId or query changes, and the value stays an empty list
    // until the first filter finishes. A hospital with no upazila always passes the area test, so
    // district-wide entries show under every upazila. The label match ignores case but the Bangla
    // name match does not; for example, query "dhaka" finds a label "Dhaka Medical College".
    val shown by produceState(emptyList<Hospital>(), list, upazilaId, query) {
        // Runs the filter on Dispatchers.Default so that long district lists do not block the UI
        // thread while the user types.
        value = withContext(Dispatchers.Default) {
            list.filter { h ->
                (upazilaId == null || h.upazilaId == upazilaId || h.upazilaId == null) &&
                    (query.isEmpty() || h.label.contains(query, true) || h.nameBn.contains(query))
            }
        }
    }

    CardDialog(onDismiss = onDismiss, containerColor = cs.surface, maxHeightFraction = 0.9f) {
        Column(modifier = Modifier.padding(vertical = 12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    tr("Select hospital", "হাসপাতাল বাছাই করুন"),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.headlineSmall,
                )
                IconButton(onClick = onDismiss) { Icon(Icons.Filled.Close, null) }
            }
            Column(
                modifier = Modifier.padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Union is neither shown nor stored here, so the onChange lambda drops its third
                // value; picking a new district arrives with upazila null and widens the list back
                // to the whole district.
                AreaChips(
                    district = district,
                    upazilaId = upazilaId,
                    unionId = null,
                    onChange = { d, u, _ ->
                        district = d
                        upazilaId = u
                    },
                    allowAll = false,
                    showUnion = false,
                )
                OutlinedTextField(
                    value = q,
                    onValueChange = { q = it },
                    singleLine = true,
                    placeholder = { Text(tr("Search hospital or city…", "হাসপাতাল বা শহর খুঁজুন…")) },
                    leadingIcon = { Icon(Icons.Filled.Search, null) },
                    shape = MaterialTheme.shapes.large,
                    modifier = Modifier.fillMaxWidth().testTag("hospital_pick_query"),
                )
                sentMsg?.let { SmallNote(it) }
            }
            Column(Modifier.verticalScroll(rememberScrollState())) {
                val err = errorMsg
                // Branch order matters: a load in progress hides both an old error and the old
                // list, and an error hides the list even when it is not empty.
                when {
                    loading ->
                        Text(
                            tr("Loading hospitals…", "হাসপাতাল আনা হচ্ছে…"),
                            color = cs.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                        )
                    err != null ->
                        Text(err, color = cs.error, modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp))
                    shown.isEmpty() ->
                        Text(
                            tr("No hospitals found.", "কোনো হাসপাতাল পাওয়া যায়নি।"),
                            color = cs.onSurfaceVariant,
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                        )
                    else ->
                        shown.forEach { h ->
                            PickRow(h.label, Areas.label(h.district, h.upazilaId)) { onPick(h) }
                        }
                }
                // Appended after every branch, so a hospital can be suggested even while loading,
                // after an error, or when the search finds nothing.
                PickRow(tr("Add / suggest hospital", "হাসপাতাল যোগ / প্রস্তাব"), null) { showAdd = true }
            }
        }
    }

    // onExisting closes the form and passes the chosen hospital straight to onPick; onSent closes
    // it and keeps the message, which shows under the search field.
    if (showAdd) {
        AddHospitalDialog(
            initialName = query,
            initialDistrict = district,
            initialUpazilaId = upazilaId,
            onExisting = { h ->
                showAdd = false
                onPick(h)
            },
            onSent = { msg ->
                showAdd = false
                sentMsg = msg
            },
            onDismiss = { showAdd = false },
        )
    }
}

/** Form to request a missing hospital; offers similar existing hospitals of the area first. */
@Composable
fun AddHospitalDialog(
    initialName: String,
    initialDistrict: String?,
    initialUpazilaId: Int?,
    onExisting: (Hospital) -> Unit,
    onSent: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    // A name typed with Latin letters goes to the English field, otherwise to the Bangla one.
    val hasLatin = initialName.any { it in 'A'..'Z' || it in 'a'..'z' }
    var name by remember { mutableStateOf(if (hasLatin) initialName else "") }
    var nameBn by remember { mutableStateOf(if (hasLatin) "" else initialName) }
    // No control in this form changes type, so every request is sent with this value.
    var type by remember { mutableStateOf("private_hospital") }
    var district by remember { mutableStateOf(initialDistrict) }
    var upazilaId by remember { mutableStateOf(initialUpazilaId) }
    var unionId by remember { mutableStateOf<Int?>(null) }
    var address by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var dupe by remember { mutableStateOf<Hospital?>(null) }
    var existing by remember { mutableStateOf<List<Hospital>>(emptyList()) }

    // Cleared first so that suggestions from the previous district vanish at once; a failed load
    // is ignored and simply leaves no suggestions.
    LaunchedEffect(district) {
        existing = emptyList()
        val d = district ?: return@LaunchedEffect
        try {
            existing = Hospitals.inDistrict(d)
        } catch (t: Throwable) {
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
        }
    }

    // Same area rule as the picker: with no upazila chosen, the whole district counts, and
    // hospitals with no upazila always count.
    val inArea = existing.filter { upazilaId == null || it.upazilaId == upazilaId || it.upazilaId == null }
    val bnQuery = nameBn.trim()
    // Bangla matching waits for at least three characters after trimming, compares
    // case-sensitively, and keeps the first three hits; a one-letter entry therefore adds nothing.
    val bnMatches =
        if (bnQuery.length >= 3) inArea.filter { it.nameBn.contains(bnQuery, false) }.take(3) else emptyList()
    // Computed on every recomposition without remember; distinct drops a hospital found both by
    // Hospitals.similar and by the Bangla match, using Hospital equality.
    val suggestions = (Hospitals.similar(name, inArea, 4) + bnMatches).distinct()

    FormDialog(
        title = tr("Add a hospital", "হাসপাতাল যোগের অনুরোধ"),
        onDismiss = { if (!busy) onDismiss() },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    singleLine = true,
                    label = { Text(tr("Name (English)", "নাম (ইংরেজি)")) },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = nameBn,
                    onValueChange = { nameBn = it },
                    singleLine = true,
                    label = { Text(tr("Name (Bangla)", "নাম (বাংলা)")) },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Tapping a suggestion skips the request entirely and hands that hospital to
                // onExisting.
                if (suggestions.isNotEmpty()) {
                    SmallNote(tr("Already listed?", "ইতিমধ্যে তালিকায় আছে?"))
                    suggestions.forEach { h ->
                        PickRow(h.label, Areas.label(h.district, h.upazilaId)) { onExisting(h) }
                    }
                }
                // showUnion keeps its default here, so a union can also be chosen; a new district
                // or upazila clears the levels below it through AreaChips.
                AreaChips(
                    district = district,
                    upazilaId = upazilaId,
                    unionId = unionId,
                    onChange = { d, u, un ->
                        district = d
                        upazilaId = u
                        unionId = un
                    },
                    allowAll = false,
                )
                OutlinedTextField(
                    value = address,
                    onValueChange = { address = it },
                    label = { Text(tr("Address", "ঠিকানা")) },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = phone,
                    onValueChange = { phone = it },
                    singleLine = true,
                    label = { Text(tr("Phone", "ফোন")) },
                    modifier = Modifier.fillMaxWidth(),
                )
                err?.let { Text(it, color = cs.error) }
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launch {
                        busy = true
                        err = null
                        try {
                            // A non-null result is handled as a hospital already listed and opens
                            // the alert below; null is handled as success.
                            val found = Hospitals.requestAdd(
                                name.trim(),
                                nameBn.trim(),
                                type,
                                district,
                                upazilaId,
                                unionId,
                                address.trim(),
                                phone.trim(),
                            )
                            if (found != null) dupe = found
                            else onSent(tr("Request sent", "অনুরোধ পাঠানো হয়েছে"))
                        } catch (t: Throwable) {
                            if (t is CancellationException && t !is TimeoutCancellationException) throw t
                            err = userText(t)
                        }
                        // Reached after both success and failure, but not after cancellation,
                        // which only happens when the dialog is already gone.
                        busy = false
                    }
                },
                enabled = !busy && district != null && (name.isNotBlank() || nameBn.isNotBlank()),
            ) {
                Text(tr("Send", "পাঠান"))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy) {
                Text(tr("Cancel", "বাতিল"))
            }
        },
    )

    // Drawn over the form; "Use this" picks the reported hospital through onExisting, and Cancel
    // clears dupe so the user can keep editing.
    dupe?.let { h ->
        AlertDialog(
            onDismissRequest = { dupe = null },
            confirmButton = {
                TextButton(onClick = { onExisting(h) }) { Text(tr("Use this", "এটি ব্যবহার করুন")) }
            },
            dismissButton = {
                TextButton(onClick = { dupe = null }) { Text(tr("Cancel", "বাতিল")) }
            },
            title = { Text(tr("Already listed", "ইতিমধ্যে তালিকায় আছে")) },
            text = { Text(h.label + "\n" + Areas.label(h.district, h.upazilaId)) },
        )
    }
}

/** Pending hospital requests for admins, one card each. */
@Composable
fun AdminHospitalRequests(
    items: List<HospitalRequestItem>,
    busyId: String?,
    onResolve: (HospitalRequestItem, Boolean, String?) -> Unit,
) {
    val ctx = LocalContext.current
    // remember with no key runs Areas.ensure only on the first composition of this call, before
    // Areas.label below reads area names.
    remember { Areas.ensure(ctx) }
    val cs = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        for (item in items) {
            val hospital = item.hospital
            Surface(shape = MaterialTheme.shapes.medium, color = cs.surfaceContainerLow) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text(hospital.label, style = MaterialTheme.typography.titleSmall)
                    SmallNote(Areas.label(hospital.district, hospital.upazilaId))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Any non-null busyId disables the buttons on every card, so only one
                        // request is resolved at a time; the third argument is always null from
                        // these buttons.
                        TextButton(onClick = { onResolve(item, true, null) }, enabled = busyId == null) {
                            Text(tr("Approve", "অনুমোদন"))
                        }
                        TextButton(onClick = { onResolve(item, false, null) }, enabled = busyId == null) {
                            Text(tr("Reject", "প্রত্যাখ্যান"))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Area filter as chips: District, then Upazila (once a district is set), then Union (once an
 * upazila is set). Picking an ancestor clears its descendants.
 *
 * @param district a [Districts.ALL] bn name or null.
 * @param onChange whole filter replace: district, upazila id, union id.
 * @param allowAll offer an "All districts" entry in the district picker.
 * @param showUnion show the Union chip (requires [upazilaId]).
 * @param extra optional trailing slot rendered in the chip row.
 */
@Composable
fun AreaChips(
    district: String?,
    upazilaId: Int?,
    unionId: Int?,
    onChange: (String?, Int?, Int?) -> Unit,
    allowAll: Boolean = true,
    showUnion: Boolean = true,
    extra: (@Composable () -> Unit)? = null,
) {
    val ctx = LocalContext.current
    // Runs Areas.ensure once per call site before the chips and pickers read upazila and union
    // data.
    remember { Areas.ensure(ctx) }

    // Open picker: 0 none, 1 district, 2 upazila, 3 union.
    var picker by remember { mutableStateOf(0) }

    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Always shown; when district is null it reads "All districts" even if allowAll is false.
        FilterChip(
            selected = district != null,
            onClick = { picker = 1 },
            label = { Text(district?.let { Districts.label(it) } ?: tr("All districts", "সব জেলা")) },
            leadingIcon = { Icon(Icons.Filled.Place, null) },
        )
        // The upazila chip appears only after a district is chosen, and the union chip only after
        // an upazila is chosen, matching the order of the pickers.
        if (district != null) {
            FilterChip(
                selected = upazilaId != null,
                onClick = { picker = 2 },
                label = { Text(Areas.upazila(upazilaId)?.label ?: tr("Upazila", "উপজেলা")) },
            )
        }
        if (showUnion && upazilaId != null) {
            FilterChip(
                selected = unionId != null,
                onClick = { picker = 3 },
                label = { Text(Areas.union(unionId)?.label ?: tr("Union", "ইউনিয়ন")) },
            )
        }
        extra?.invoke()
    }

    // Each choice closes the picker before reporting. A district choice resets upazila and union
    // to null, an upazila choice keeps the district and clears the union, and a union choice keeps
    // both parents. For example, with district X, upazila 5 and union 12, choosing district Y
    // reports (Y, null, null).
    when (picker) {
        1 ->
            SearchPickDialog(
                title = tr("District", "জেলা"),
                items = Districts.ALL.sortedBy { Districts.label(it.bn) },
                label = { Districts.label(it.bn) },
                onPick = { d ->
                    picker = 0
                    onChange(d?.bn, null, null)
                },
                onDismiss = { picker = 0 },
                allLabel = if (allowAll) tr("All districts", "সব জেলা") else null,
            )
        2 ->
            SearchPickDialog(
                title = tr("Upazila", "উপজেলা"),
                items = Areas.upazilasOf(district ?: ""),
                label = { it.label },
                onPick = { u ->
                    picker = 0
                    onChange(district, u?.id, null)
                },
                onDismiss = { picker = 0 },
                allLabel = tr("All upazilas", "সব উপজেলা"),
            )
        3 ->
            SearchPickDialog(
                title = tr("Union", "ইউনিয়ন"),
                items = Areas.unionsOf(upazilaId ?: -1),
                label = { it.label },
                onPick = { un ->
                    picker = 0
                    onChange(district, upazilaId, un?.id)
                },
                onDismiss = { picker = 0 },
                allLabel = tr("All unions", "সব ইউনিয়ন"),
            )
    }
}
