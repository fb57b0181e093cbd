/*
 * Shows one segment's bookings with the selected booking's detail, using separate effects to load
 * the first page, the away status, the payout snapshot and a selected booking not on the page.
 * State keyed by seg resets when the segment changes, while the attempt and awayAttempt counters
 * rerun their loads when raised. The merged rows in all feed both the list and the detail. The
 * detail reports edits through change, which either switches segment via onSeg or reselects the
 * booking and reloads the page.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.ui.DetailPaneScope
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// The HomeBookingsPane composable: its remembered state, its background loads and
// the layout that picks between the single and two-pane views.
@Composable fun HomeBookingsPane(
    seg: String,
    selectedId: String?,
    onSeg: (String, String?) -> Unit,
    payments: Boolean = false, now: Long = System.currentTimeMillis(),
    initial: HomeBookPage? = null,
    initialAway: Boolean? = null,
    payTarget: String = if (payments) "home/payments" else "receipts/payments"
) {
    val scope = rememberCoroutineScope()
    var first by remember(seg) { mutableStateOf(initial) }
    var deep by remember(seg) { mutableStateOf<List<HomeBooking>>(emptyList()) }
    var cursor by remember(seg) { mutableStateOf(initial?.next) }
    var err by remember(seg) { mutableStateOf<String?>(null) }
    // Not keyed by seg, so the count survives segment switches; raising it reruns the page load
    // below.
    var attempt by remember { mutableIntStateOf(0) }
    // The selection is saved across configuration changes and reset per segment.
    var selected by rememberSaveable(seg) { mutableStateOf(selectedId) }
    // A new non-null selectedId from the caller overrides the saved selection, while null leaves
    // it unchanged.
    LaunchedEffect(selectedId) { if (selectedId != null) selected = selectedId }
    var extra by remember(seg) { mutableStateOf<HomeBooking?>(null) }
    var away by remember { mutableStateOf(initialAway) }
    var awayBusy by remember { mutableStateOf(false) }
    var awayErr by remember { mutableStateOf<String?>(null) }
    var awayLoadErr by remember { mutableStateOf<String?>(null) }
    var awayAttempt by remember { mutableIntStateOf(0) }
    var more by remember(seg) { mutableStateOf(false) }
    var open by remember(seg) { mutableStateOf<HomeBooking?>(null) }
    // Payout data is used only when both flags are on.
    val payOn = featureOn("pay_home") && featureOn("pay_manual")
    var pay by remember { mutableStateOf<HomePay?>(null) }
    LaunchedEffect(seg, attempt) {
        // While attempt is 0, a caller-supplied initial page stands in for the fetch, even after a
        // segment change resets first to it.
        if (initial != null && attempt == 0) return@LaunchedEffect
        runCatching { HomeBookApi.page(seg) }.onSuccess { p ->
            first = p; cursor = p.next; deep = emptyList(); err = null
        }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it; err = userText(it) }
    }
    LaunchedEffect(awayAttempt) {
        if (initialAway != null && awayAttempt == 0) return@LaunchedEffect
        runCatching { HomeBookApi.awayUntil() }.onSuccess { until ->
            away = until != null && until > System.currentTimeMillis(); awayLoadErr = null
        }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it; awayLoadErr = userText(it) }
    }
    // A payout snapshot that fails to load is not an error.
    LaunchedEffect(Unit) {
        if (!payOn) return@LaunchedEffect
        runCatching { pay = HomeBookApi.payGet() }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
    }
    // A selected booking missing from the loaded rows is fetched on its own and
    // shown as an extra row; one of another segment switches the segment instead.
    LaunchedEffect(selectedId, first) {
        val id = selectedId ?: return@LaunchedEffect
        // If first is null, the expression is null rather than true, so the lookup waits for a
        // loaded page. It runs only when the id is absent from that page.
        if (first?.items?.none { it.id == id } != true) return@LaunchedEffect
        if (deep.any { it.id == id }) return@LaunchedEffect
        runCatching { HomeBookApi.get(id).second }.onSuccess { b ->
            if (b.segment != seg) onSeg(b.segment, id) else extra = b
        }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
    }
    val pageItems = first?.items.orEmpty()
    // extra is appended only if neither the page nor deep already holds its id, so a row never
    // appears twice.
    val all = pageItems + deep + listOfNotNull(extra?.takeIf { e -> pageItems.none { it.id == e.id } && deep.none { it.id == e.id } })
    val sel = all.firstOrNull { it.id == selected }
    val dual = isTwoPane()
    // Called by the detail with a booking's segment and id after it changed.
    val change = { s: String, id: String ->
        if (s != seg) onSeg(s, id) else { selected = id; attempt++ }
    }
    val list = @Composable {
        homeBookingsPaneList(payments, seg, onSeg, scope, all, cursor, more, open, deep, first, away, awayBusy, awayErr, awayLoadErr, awayAttempt, err, attempt, dual, sel, now, selected)
    }
    if (dual) {
        // Two panes always show a detail: without a valid selection the first row is picked.
        LaunchedEffect(all.map { it.id }) {
            // With rows a, b and a saved selection of z, sel is null, so a is selected. A valid
            // selection is kept.
            if (sel == null) all.firstOrNull()?.let { selected = it.id }
        }
    }
    // Two panes hold list and detail side by side; otherwise the list is followed
    // by the selected booking's detail page.
    if (dual) DetailPaneScope { homeBookingsPaneDetail(list, sel, now, change, payTarget, pay) } else list()
    if (!dual) sel?.let { b ->
        val segLabel = homeSegLabel(seg)
        // Clearing the selection makes sel null, which removes this detail page and leaves only
        // the list.
        val back = { selected = null }
        HomePage(segLabel, back, "home_pro_detail") { HomeProDetail(this, b, pay, now, false, change, payTarget) }
    }
}
