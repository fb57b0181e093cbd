package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.garreto.blood.account.DatePickerPopup
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.HospitalPickerDialog
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.CareFilter
import com.garreto.blood.doctor.FeeScale
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.Provider
import com.garreto.blood.doctor.ProviderFacets
import com.garreto.blood.doctor.Specialties
import com.garreto.blood.listings.ActiveFilter
import com.garreto.blood.listings.AreaSheet
import com.garreto.blood.listings.ListingFilterSheet
import com.garreto.blood.listings.ListingList
import com.garreto.blood.listings.ListingSort
import com.garreto.blood.listings.ListingType
import com.garreto.blood.listings.providerCard
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The directory of one provider [type]: search and filters, a card per provider, and the provider's
 * sheet, where a chamber is booked.
 */
@Composable
fun ProviderList(type: String, profile: Profile) {
    val filterState = remember(type) { mutableStateOf(CareFilter()) }
    val queryState = remember(type) { mutableStateOf("") }
    val draftState = remember { mutableStateOf<CareFilter?>(null) }
    val draftSortState = remember { mutableStateOf<ListingSort?>(null) }
    val sortState = remember(type) { mutableStateOf<ListingSort?>(null) }
    val facets = remember(type) { mutableStateOf<ProviderFacets?>(null) }
    val items = remember(type) { mutableStateOf<List<Provider>?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val showArea = remember { mutableStateOf(false) }
    val pickDate = remember { mutableStateOf(false) }
    val pickHospital = remember { mutableStateOf(false) }
    val open = remember { mutableStateOf<Provider?>(null) }
    val autoBook = remember { mutableStateOf(false) }
    val reload = remember { mutableIntStateOf(0) }
    val filter = filterState.value
    LaunchedEffect(type, filter, sortState.value, reload.intValue) {
        try {
            val page = Appointments.providersPage(type, filter, sort = sortState.value)
            items.value = page.items
            if (page.facets != null) facets.value = page.facets
            errorMsg.value = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = userText(e)
            if (items.value == null) items.value = emptyList()
        }
    }
    val query = queryState.value.trim()
    val shown = items.value.orEmpty().filter { query.isEmpty() || it.name.contains(query, ignoreCase = true) }
    val clearAll = { filterState.value = CareFilter(); queryState.value = "" }
    val active = listOfNotNull(
        filter.specialty?.let { ActiveFilter(Specialties.label(it), "af_specialty") { filterState.value = filter.copy(specialty = null) } },
        (filter.day ?: filter.date?.let { "date" })?.let {
            ActiveFilter(filter.date?.let { d -> Rules.formatDate(d) } ?: dayLabel(it), "af_day") { filterState.value = filter.copy(day = null, date = null) }
        },
        filter.district?.let { ActiveFilter(it, "af_area") { filterState.value = filter.copy(district = null, upazilaId = null, unionId = null) } },
        filter.hospital?.let { ActiveFilter(it.label, "af_hospital") { filterState.value = filter.copy(hospital = null) } },
        filter.gender?.let { ActiveFilter(genderLabel(it), "af_gender") { filterState.value = filter.copy(gender = null) } },
        if (filter.online) ActiveFilter(tr("Online (video)", "অনলাইন (ভিডিও)"), "af_online") { filterState.value = filter.copy(online = false) } else null,
        if (filter.openNow) ActiveFilter(tr("In chamber now", "এখন চেম্বারে"), "af_open_now") { filterState.value = filter.copy(openNow = false) } else null,
    )
    ListingList(
        controls = { ProviderListControls(queryState, active, draftState, filterState, draftSortState, sortState.value ?: ListingSort.RATING, clearAll) },
        loading = items.value == null,
        items = shown.map { p ->
            providerCard(p, filter, { autoBook.value = false; open.value = p },
                if (p.appointments) ({ autoBook.value = true; open.value = p }) else null)
        },
        empty = { ProviderListEmpty(filter != CareFilter() || query.isNotEmpty(), clearAll, type, null, errorMsg, showArea) },
        messages = { ProviderListMessages(infoMsg, errorMsg) },
    )
    open.value?.let { p ->
        ProviderDetailDialog(p, profile, { open.value = null }, { advance ->
            open.value = null
            infoMsg.value = BookText.sent(advance)
        }, autoBook = autoBook.value)
    }
    draftState.value?.let { draft ->
        ListingFilterSheet(
            onDismiss = { draftState.value = null },
            onApply = { filterState.value = draft; sortState.value = draftSortState.value; draftState.value = null },
            onClear = { draftState.value = CareFilter() },
            areaLabel = draft.district ?: tr("All areas", "সব এলাকা"),
            onArea = { showArea.value = true },
            sort = draftSortState.value,
            sorts = listOf(ListingSort.RATING, ListingSort.OPEN),
            onSort = { draftSortState.value = it },
            type = ListingType.DOCTOR,
        ) {
            ProviderListFilterContent(type == "doctor" && Practice.rememberOn("practice_systems"), draft, { draftState.value = it },
                ::dayLabel, type, FeeScale.of(facets.value?.fee?.let { (lo, hi) -> (lo as Int) to (hi as Int) }), null, ::genderLabel,
                pickDate, OnlineGate.rememberOn(OnlineGate.CHAMBER), type in HOME_PROVIDER_TYPES, facets, pickHospital)()
        }
    }
    if (pickDate.value) {
        val today = Rules.todayUtcMidnight()
        DatePickerPopup(draftState.value?.date ?: today, { d -> draftState.value = draftState.value?.copy(date = d, day = null) },
            { pickDate.value = false }, today, today + 60 * 86_400_000L)
    }
    if (pickHospital.value) {
        HospitalPickerDialog(draftState.value?.district ?: filter.district, onPick = { h ->
            draftState.value = draftState.value?.copy(hospital = h)
            pickHospital.value = false
        }, onDismiss = { pickHospital.value = false })
    }
    if (showArea.value) {
        val base = draftState.value ?: filter
        AreaSheet(base.district, base.upazilaId, base.unionId, { d, u, n ->
            val picked = base.copy(district = d, upazilaId = u, unionId = n, hospital = null)
            if (draftState.value != null) draftState.value = picked else filterState.value = picked
            showArea.value = false
        }, { showArea.value = false })
    }
}

/** The words of a day choice of the filter. */
internal fun dayLabel(day: String) = when (day) {
    "today" -> tr("Today", "আজ")
    "tomorrow" -> tr("Tomorrow", "আগামীকাল")
    else -> tr("Pick a date", "তারিখ বাছুন")
}

/** The words of a gender choice of the filter. */
internal fun genderLabel(gender: String) = if (gender == "female") tr("Female", "মহিলা") else tr("Male", "পুরুষ")
