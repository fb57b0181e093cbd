/*
 * Lists the ambulances of an area for a patient and runs the sheets and dialogs started from that
 * list. The server fetch, Ambulances.near, is keyed on district, upazila, type, availability, sort
 * and a retry counter. The text search is then applied to the result locally, without a new fetch.
 * The filter sheet edits a ListDraft copy, which reaches the live filters only when applied.
 * Detail, scheduling, reporting and the request sheet each open while their state holder is
 * non-null or true. A completed request or schedule publishes its id through AmbReqNav or
 * AmbSchedNav.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.LoginGate
import com.garreto.blood.community.Moderation
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Areas
import com.garreto.blood.listings.ActiveFilter
import com.garreto.blood.listings.DraftAreaSheet
import com.garreto.blood.listings.ListDraft
import com.garreto.blood.listings.Listing
import com.garreto.blood.listings.ListingDetail
import com.garreto.blood.listings.ListingFilterSheet
import com.garreto.blood.listings.ListingList
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.listings.LISTING_GUTTER
import com.garreto.blood.listings.ListingType
import com.garreto.blood.listings.ambulanceCard
import com.garreto.blood.listings.ambulanceDetail
import com.garreto.blood.listings.areaText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The ambulance directory of the Services tab: the cars of the chosen area (the free ones first
 * as the server sorts them), search, type and availability filters, the open request's banner,
 * calling, reporting and the request sheet. With [requestNow] the request sheet opens at once.
 */
@Composable
fun AmbulanceContent(profile: Profile, requestNow: Boolean) {
    val context = LocalContext.current
    // Runs Areas.ensure only on the first composition, before the Areas.label calls in the search
    // filter below.
    remember { Areas.ensure(context) }
    val scope = rememberCoroutineScope()
    // Seeded from the profile only once. A later profile change does not reset the chosen
    // district.
    val district = remember { mutableStateOf(profile.placeName) }
    val upazilaId = remember { mutableStateOf<Int?>(null) }
    val query = remember { mutableStateOf("") }
    val typeFilter = remember { mutableStateOf<String?>(null) }
    val availableOnly = remember { mutableStateOf(false) }
    // Non-null while the filter sheet is open. It holds the unapplied choices.
    val draft = remember { mutableStateOf<ListDraft?>(null) }
    val showArea = remember { mutableStateOf(false) }
    val loadFailed = remember { mutableStateOf(false) }
    val openAmb = remember { mutableStateOf<Ambulance?>(null) }
    val schedFor = remember { mutableStateOf<Ambulance?>(null) }
    val called = remember { mutableStateOf(false) }
    val reporting = remember { mutableStateOf<Ambulance?>(null) }
    val requesting = remember { mutableStateOf(requestNow) }
    val requestTarget = remember { mutableStateOf<Ambulance?>(null) }
    // Stays null until the user picks a sort. While it is null, the default follows whether a
    // point or an upazila is known.
    var pickedSort by remember { mutableStateOf<ListingSort?>(null) }
    var list by remember { mutableStateOf<AmbulanceList?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var reloadKey by remember { mutableIntStateOf(0) }
    val point = Listing.profilePoint(profile, district.value, upazilaId.value)
    val sorts = Listing.sortsFor(ListingType.AMBULANCE)
    // A picked sort that this listing type does not offer is ignored, and the default is used
    // instead.
    val sort = pickedSort?.takeIf { it in sorts } ?: Listing.defaultSort(ListingType.AMBULANCE, point != null || upazilaId.value != null)
    // Also publishes the open request's id to AmbReqNav.active, which the call report carries.
    val active = rememberActiveAmbRequest()
    // A place shared from a maps app opens the request sheet (or the request already open), whose
    // place input takes the shared text.
    val shared = SharedPlace.text.value
    // Runs again each time the shared text changes. It does nothing while the request sheet is
    // already open, so a shared place does not open a second sheet.
    LaunchedEffect(shared) {
        if (shared != null && !SharedPlace.sheetOpen.value) {
            LoginGate.require(tr("Log in to call an ambulance", "অ্যাম্বুলেন্স ডাকতে লগইন করুন")) {
                requestAmbulance(requesting, AmbReqNav.active, requestTarget, null)
            }
        }
    }

    // The query is not a key, because text search happens locally on the fetched items.
    LaunchedEffect(district.value, upazilaId.value, typeFilter.value, availableOnly.value, sort, reloadKey) {
        val d = district.value
        // With no district there is no fetch and no error, just an empty list.
        if (d == null) {
            list = AmbulanceList(emptyList(), emptyList(), null)
            return@LaunchedEffect
        }
        // Setting null makes ListingList show its loading state until the fetch ends.
        list = null
        loadFailed.value = false
        try {
            val found = Ambulances.near(d, upazilaId.value, typeFilter.value, point?.first, point?.second, sort, availableOnly.value)
            list = found
            errorMsg = null
            // Kept on the phone for the home tab's emergency list.
            LastAmbList.save(context, found.items)
        } catch (e: Throwable) {
            // Real cancellation is rethrown when the keys change or the screen leaves. A timeout
            // is reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg = e.userText()
            loadFailed.value = true
            // An empty list ends the loading state, and the error text with its retry button
            // appears in the messages slot.
            list = AmbulanceList(emptyList(), emptyList(), null)
        }
    }

    // Matches the search text against the name, area, vehicle number and area label of each loaded
    // car.
    val shown = list?.items.orEmpty().filter { Listing.matches(query.value, it.name, it.area, it.vehicleNo, Areas.label(it.district, it.upazilaId)) }
    // The area is not counted as a filter, so clearing filters never moves the user to another
    // area.
    val filtered = query.value.isNotBlank() || typeFilter.value != null || availableOnly.value
    // clearFilters keeps the search text, while clearAll also empties it.
    val clearFilters = { typeFilter.value = null; availableOnly.value = false }
    val clearAll = { clearFilters(); query.value = "" }
    // Each chip clears only its own filter.
    val activeFilters = listOfNotNull(
        typeFilter.value?.let { t -> ActiveFilter(AmbReqTypes.label(t), "active_type") { typeFilter.value = null } },
        if (availableOnly.value) ActiveFilter(tr("Free now", "এখন খালি"), "active_available") { availableOnly.value = false } else null,
    )
    val cards = shown.map { a ->
        ambulanceCard(a, OpenAmbulanceAction(a, openAmb), AmbulanceCallAction(a, scope, context, called, AmbReqNav.active),
            AmbulanceReportAction(a, reporting))
    }
    // The second argument is the loading flag. The empty-state content also gets the number of
    // busy cars.
    ListingList(
        { AmbulanceListingBar(activeFilters, sort, clearFilters, query, district, upazilaId, typeFilter, availableOnly, draft)() },
        list == null,
        cards,
        { AmbulanceFinderEmptyContent(filtered, clearAll, list?.busy.orEmpty().size, loadFailed, district, showArea) },
        header = {
            if (active != null) item(key = "amb_active") { AmbulanceFinderKtAmbulanceFinder10Item(active) }
            if (Features.on("amb_scheduled")) item(key = "my_sched") {
                // AmbSchedNav.open uses the never-equal policy, so tapping the row again still
                // notifies readers.
                Column(Modifier.padding(horizontal = LISTING_GUTTER)) { MySchedRow { AmbSchedNav.open.value = "" } }
            }
        },
        messages = {
            if (loadFailed.value) Column(Modifier.fillMaxWidth().padding(16.dp)) {
                Text(errorMsg.orEmpty(), color = MaterialTheme.colorScheme.error)
                // Incrementing reloadKey re-runs the fetch effect with the same filters.
                TextButton({ reloadKey++ }) { Text(tr("Retry", "আবার চেষ্টা করুন")) }
            }
        },
    )

    draft.value?.let { current ->
        ListingFilterSheet(
            { draft.value = null },
            {
                // The sort is stored only when it differs from the current one. Applying the sheet
                // untouched therefore leaves pickedSort null, and the default can still change
                // with the area.
                if (current.sort != sort) pickedSort = current.sort
                district.value = current.district
                upazilaId.value = current.upazilaId
                // A draft with no type gives null, which removes the type filter.
                typeFilter.value = current["type"]
                availableOnly.value = current.on("available")
                draft.value = null
            },
            { clearFilters(); draft.value = null },
            areaText(current.district, current.upazilaId),
            { showArea.value = true },
            current.sort,
            sorts,
            { picked -> draft.value = current.copy(sort = picked) },
            ListingType.AMBULANCE,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Toggling only edits the draft. The live filter changes when the sheet is
                // applied.
                Checkbox(current.on("available"), { draft.value = current.flag("available", it) })
                Text(tr("Free now", "এখন খালি"))
            }
            Row {
                // ANY is left out, and tapping the chip already selected sets the draft's type
                // back to null.
                AmbReqTypes.ALL.filter { it != AmbReqTypes.ANY }.forEach { t ->
                    FilterChip(current["type"] == t, { draft.value = current.with("type", if (current["type"] == t) null else t) },
                        { Text(AmbReqTypes.label(t)) }, Modifier.padding(end = 6.dp))
                }
            }
        }
    }

    if (showArea.value) {
        // Gets both the draft and the live district and upazila holders, along with its own close
        // flag.
        DraftAreaSheet(draft, district, upazilaId, showArea)
    }

    openAmb.value?.let { a ->
        val call = AmbulanceCallAction(a, scope, context, called, AmbReqNav.active)
        ListingDetail(
            ambulanceDetail(a, call, { openAmb.value = null; requestAmbulance(requesting, AmbReqNav.active, requestTarget, a) },
                AmbulanceReportAction(a, reporting), null),
            { openAmb.value = null },
            footer = { AmbulanceSchedButton(a, openAmb, schedFor)() },
        )
    }

    schedFor.value?.let { car ->
        SchedRequestDialog(profile, car, district.value ?: car.district, upazilaId.value, { schedFor.value = null }) { id ->
            schedFor.value = null
            AmbSchedNav.open.value = id
        }
    }

    reporting.value?.let { a ->
        ReasonReportDialog({ reporting.value = null }, { reason ->
            Moderation.report("ambulance", a.id, reason = reason)
            reporting.value = null
        })
    }

    val d = district.value
    // The request sheet needs a district. Without one it stays closed even when requesting is
    // true.
    if (requesting.value && d != null) {
        AmbulanceRequestDialog(
            profile, d, upazilaId.value, typeFilter.value, point, requestTarget.value,
            { requesting.value = false; requestTarget.value = null },
            { id ->
                requesting.value = false
                requestTarget.value = null
                // The new id goes to both signals, so the open-request banner and the request view
                // can each react to it.
                AmbReqNav.active.value = id
                AmbReqNav.open.value = id
            },
        )
    }
}
