/*
 * Shows the pharmacy pill as two tabs: a medicine finder and a list of nearby pharmacies. The list
 * is fetched from Pharmacies.near whenever the area, sort or a toggle changes. It is then filtered
 * in memory by the search text, sorted and shown as cards. Dialogs and sheets are driven by
 * nullable state holders: a non-null value shows one and setting it back to null hides it. A saved
 * rating increments a counter, which fetches the list again.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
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
import com.garreto.blood.listings.ListingText
import com.garreto.blood.listings.ListingType
import com.garreto.blood.listings.areaText
import com.garreto.blood.listings.pharmacyCard
import com.garreto.blood.listings.pharmacyDetail
import com.garreto.blood.listings.pharmacyOpen
import com.garreto.blood.listings.pharmacyRating
import com.garreto.blood.rx.LastHome
import com.garreto.blood.rx.RxNav
import com.garreto.blood.rx.RxSendFlow
import com.garreto.blood.rx.RxSent
import com.garreto.blood.rx.RxSentDialog
import com.garreto.blood.rx.rxSendGate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** A list of pharmacies, with the last home and whether an area still has to be picked. */
data class PharmacyList(
    val items: List<Pharmacy>,
    val lastHome: LastHome?,
    val needArea: Boolean = false,
)

/**
 * The Services tab's Pharmacy pill: the pharmacy directory and the medicine finder. The
 * `med_find_mine` token opens the finder, `pharmacy_online` the directory in online-order mode.
 */
@Composable
fun PharmacyContent(profile: Profile) {
    val nav = ServicesNav.target.value
    /**
     * rememberSaveable keeps the tab and the buy mode across recreation. buyMode is handed to
     * NearbyPharmacies, which both reads and writes it.
     */
    val tab = rememberSaveable { mutableIntStateOf(0) }
    val buyMode = rememberSaveable { mutableStateOf<String?>(null) }
    /**
     * Runs again each time the navigation token changes. A null or unrecognised token leaves the
     * tab and the mode unchanged, and "med_find_mine" switches the tab without touching the buy
     * mode.
     */
    LaunchedEffect(nav) {
        when (nav) {
            "med_find_mine" -> tab.intValue = 1
            "pharmacy_online" -> { tab.intValue = 0; buyMode.value = "online" }
        }
    }
    Column {
        TabRow(selectedTabIndex = tab.intValue) {
            Tab(tab.intValue == 0, { tab.intValue = 0 }, Modifier.testTag("ph_tab_list"),
                text = { Text(tr("Pharmacies", "ফার্মেসি")) })
            Tab(tab.intValue == 1, { tab.intValue = 1 }, Modifier.testTag("ph_tab_find"),
                text = { Text(tr("Find a medicine", "ওষুধ খুঁজুন")) })
        }
        // Tab index 1 shows the finder; any other value shows the directory.
        if (tab.intValue == 1) MedFindPanel(profile) else NearbyPharmacies(profile, buyMode)
    }
}

/** Pharmacies of the chosen area, with search, filters, detail and sending a prescription. */
@Composable
private fun NearbyPharmacies(profile: Profile, buyMode: androidx.compose.runtime.MutableState<String?>) {
    val context = LocalContext.current
    // A remember with no keys calls Areas.ensure once while this composable stays in the
    // composition, and its result is ignored.
    remember { Areas.ensure(context) }
    val scope = rememberCoroutineScope()
    val query = remember { mutableStateOf("") }
    // The district starts from the profile's place. If it is null, the load effect shows an empty
    // list and never fetches.
    val district = remember { mutableStateOf(profile.placeName) }
    val upazilaId = remember { mutableStateOf<Int?>(null) }
    val openNow = remember { mutableStateOf(false) }
    val open24 = remember { mutableStateOf(false) }
    val delivery = remember { mutableStateOf(false) }
    val draft = remember { mutableStateOf<ListDraft?>(null) }
    val pickedSort = remember { mutableStateOf<ListingSort?>(null) }
    val list = remember { mutableStateOf<PharmacyList?>(null) }
    val loadFailed = remember { mutableStateOf(false) }
    val needArea = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    // Only a change in this counter matters. Incrementing it runs the load effect again with the
    // same filters.
    val reload = remember { mutableIntStateOf(0) }
    val showArea = remember { mutableStateOf(false) }
    val detail = remember { mutableStateOf<Pharmacy?>(null) }
    val sendTo = remember { mutableStateOf<Pharmacy?>(null) }
    val sent = remember { mutableStateOf<RxSent?>(null) }
    val rating = remember { mutableStateOf<Pharmacy?>(null) }

    // The point may be null; when present, its first and second values are passed to
    // Pharmacies.near as the coordinates.
    val point = Listing.profilePoint(profile, district.value, upazilaId.value)
    val sorts = Listing.sortsFor(ListingType.PHARMACY)
    // A picked sort is kept while it is offered; otherwise the default follows the location.
    val sort = pickedSort.value?.takeIf { it in sorts }
        ?: Listing.defaultSort(ListingType.PHARMACY, point != null || upazilaId.value != null)

    // Any change in these keys cancels the running load and starts a new one. The query is not a
    // key, because search filters the fetched items locally.
    LaunchedEffect(district.value, upazilaId.value, sort, openNow.value, open24.value, buyMode.value, delivery.value, reload.intValue) {
        val d = district.value
        if (d == null) {
            list.value = PharmacyList(emptyList(), null)
            return@LaunchedEffect
        }
        // Setting the list to null is what ListingList receives as its loading flag.
        list.value = null
        loadFailed.value = false
        try {
            val found = Pharmacies.near(d, upazilaId.value, point?.first, point?.second, openNow.value,
                open24.value, buyMode.value, null, sort, delivery.value)
            list.value = found
            needArea.value = found.needArea
            errorMsg.value = null
        } catch (e: Throwable) {
            // A plain cancellation means a newer load replaced this one, so it is rethrown and
            // stops quietly. A timeout is also a CancellationException, but it is kept and shown
            // as an error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
            loadFailed.value = true
            // An empty list rather than null ends the loading state after a failure.
            list.value = PharmacyList(emptyList(), null)
        }
    }

    // clearToggles resets only the four toggles and leaves the area, sort and query alone.
    // clearAll also empties the query.
    val clearToggles = {
        openNow.value = false
        open24.value = false
        delivery.value = false
        buyMode.value = null
    }
    val clearAll = {
        clearToggles()
        query.value = ""
    }
    // Each active toggle becomes a removable chip. Removing one clears just that toggle, which
    // changes an effect key and reloads.
    val active = listOfNotNull(
        buyMode.value?.let { m -> ActiveFilter(buyModeLabel(m), "active_mode") { buyMode.value = null } },
        if (openNow.value) ActiveFilter(tr("Open now", "এখন খোলা"), "active_open_now") { openNow.value = false } else null,
        if (open24.value) ActiveFilter(ListingText.hours24(), "active_24h") { open24.value = false } else null,
        if (delivery.value) ActiveFilter(tr("Delivery", "ডেলিভারি"), "active_delivery") { delivery.value = false } else null,
    )
    // The search matches the name, the address or the area label of items already fetched, with no
    // network call.
    val shown = (list.value?.items ?: emptyList()).filter {
        Listing.matches(query.value, it.name, it.address, Areas.label(it.district, it.upazilaId))
    }
    // Distance prefers extras.distanceKm and falls back to km when that is null.
    val sorted = Listing.sorted(shown, sort, { it.extras.distanceKm ?: it.km }, { pharmacyRating(it) }, { pharmacyOpen(it) })
    // runCatching swallows any failure of the call log, so a failed call log never reaches the
    // screen.
    val called: (Pharmacy) -> Unit = { p -> scope.launch { runCatching { Pharmacies.called(p.id) } } }
    // rxSendGate receives one callback that closes the detail and another that opens the send flow
    // for this pharmacy.
    val startSend: (Pharmacy) -> Unit = { p -> rxSendGate({ detail.value = null }, { sendTo.value = p }) }
    val cards = sorted.map { p -> pharmacyCard(p, { detail.value = p }, { startSend(p) }, { called(p) }, { rating.value = p }) }

    ListingList(
        { PharmacyListKtNearbyPharmacies4(active, sort, clearAll, query, district, upazilaId, buyMode, openNow, open24, delivery, draft)() },
        list.value == null,
        cards,
        { NearbyPharmaciesEmptyContent(clearAll, loadFailed, district, showArea, needArea, query, openNow, open24, delivery, buyMode)() },
        messages = { NearbyPharmaciesErrorContent(loadFailed, errorMsg, reload, infoMsg)() },
    )

    // The filter sheet stays open while a draft exists. Edits change only the draft copy until
    // they are applied.
    draft.value?.let { d ->
        ListingFilterSheet(
            { draft.value = null },
            {
                // The picked sort is stored only when the draft differs from the current sort. An
                // untouched default therefore keeps following the location.
                if (d.sort != sort) pickedSort.value = d.sort
                district.value = d.district
                upazilaId.value = d.upazilaId
                // A missing "mode" entry yields null, which turns off online mode.
                buyMode.value = d["mode"]
                openNow.value = d.on("open")
                open24.value = d.on("h24")
                delivery.value = d.on("delivery")
                draft.value = null
            },
            {
                // Reset clears the toggles and closes the sheet, but keeps the area and the sort.
                clearToggles()
                draft.value = null
            },
            areaText(d.district, d.upazilaId),
            { showArea.value = true },
            d.sort,
            sorts,
            { picked -> draft.value = d.copy(sort = picked) },
            ListingType.PHARMACY,
        ) { PharmacyListKtNearbyPharmacies11_6(d, draft)() }
    }
    if (showArea.value) {
        DraftAreaSheet(draft, district, upazilaId, showArea)
    }
    // The detail uses its online-order form only when the buy mode is "online".
    detail.value?.let { p ->
        ListingDetail(pharmacyDetail(p, buyMode.value == "online", { startSend(p) }, { called(p) }, { rating.value = p }, null), { detail.value = null })
    }
    // The send flow receives the current buy mode and the last home from the most recently loaded
    // list. On success it closes and hands its result to the sent dialog.
    sendTo.value?.let { p ->
        RxSendFlow(null, p, profile, { sendTo.value = null }, mode = buyMode.value, home = list.value?.lastHome, onSent = { s ->
            sendTo.value = null
            sent.value = s
        })
    }
    // A rating saved reloads the list, so the card and the detail show it.
    rating.value?.let { p ->
        PharmacyRatingDialog(p, { rating.value = null }) { aspects, comment ->
            Pharmacies.rate(p.id, aspects, comment)
            // These lines run only after rate returns without throwing, so a failed save leaves
            // the dialog open.
            rating.value = null
            detail.value = null
            reload.intValue++
        }
    }
    // The first action closes this dialog and the detail, then opens the prescription by its id.
    // The second action only closes this dialog.
    sent.value?.let { s ->
        RxSentDialog(s, {
            sent.value = null
            detail.value = null
            RxNav.openRx(s.rxId)
        }, { sent.value = null })
    }
}

/** Rates [p] per aspect with an optional comment; Submit waits for a behaviour rating. */
@Composable
private fun PharmacyRatingDialog(p: Pharmacy, onDismiss: () -> Unit, onSubmit: suspend (Map<String, Int>, String?) -> Unit) {
    val scope = rememberCoroutineScope()
    // A pharmacy with no aspects of its own falls back to RATE_ASPECTS.
    val shown = p.rateAspects.ifEmpty { RATE_ASPECTS }
    // Maps each aspect to its chosen star count and starts empty, so nothing is rated at first.
    val stars = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    val comment = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // The content and the confirm button share the stars, comment and error states. The button
    // also gets the scope and the busy flag.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(p.name) },
        text = { RatingDialogContent(shown, stars, comment, errorMsg) },
        confirmButton = { PharmacyRatingDialog3(scope, onSubmit, shown, busy, stars, comment, errorMsg) },
        dismissButton = { TextButton(onDismiss) { Text(tr("Cancel", "বাতিল")) } },
    )
}
