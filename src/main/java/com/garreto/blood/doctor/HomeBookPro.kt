/*
 * Draws one fee entry whose text the caller owns: value and onValueChange pass straight to
 * HomeMoneyInput, so the row keeps no state itself.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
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
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.num
import kotlinx.coroutines.launch
import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import org.json.JSONArray
import org.json.JSONObject
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.ErrorText

/** One fee line: label filling the left, a fixed-width money input on the right, divider beneath. */
@Composable
internal fun DoneFeeRow(label: String, value: String, onValueChange: (String) -> Unit, hint: String) {
    // The 60dp minimum keeps rows even, but a wrapping label can still make one taller.
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 60.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight gives the label all width left after the fixed 120dp input, so long labels wrap
        // instead of squeezing the input.
        Text(label, Modifier.weight(1f), fontSize = 15.sp)
        HomeMoneyInput(value, onValueChange, label, Modifier.width(120.dp), hint = hint)
    }
    // Emitted after the Row rather than inside it, so it sits beneath only when the caller stacks
    // children vertically.
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
}

/*
 * Shows one segment's bookings with the selected booking's detail, using separate effects to load
 * the first page, the away status, the payout snapshot and a selected booking not on the page.
 * State keyed by seg resets when the segment changes, while the attempt and awayAttempt counters
 * rerun their loads when raised. The merged rows in all feed both the list and the detail. The
 * detail reports edits through change, which either switches segment via onSeg or reselects the
 * booking and reloads the page.
 */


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
    val firstState = remember(seg) { mutableStateOf(initial) }
    var first by firstState
    val deepState = remember(seg) { mutableStateOf<List<HomeBooking>>(emptyList()) }
    var deep by deepState
    val cursorState = remember(seg) { mutableStateOf(initial?.next) }
    var cursor by cursorState
    val errState = remember(seg) { mutableStateOf<String?>(null) }
    var err by errState
    // Not keyed by seg, so the count survives segment switches; raising it reruns the page load
    // below.
    val attemptState = remember { mutableIntStateOf(0) }
    var attempt by attemptState
    // The selection is saved across configuration changes and reset per segment.
    val selectedState = rememberSaveable(seg) { mutableStateOf(selectedId) }
    var selected by selectedState
    // A new non-null selectedId from the caller overrides the saved selection, while null leaves
    // it unchanged.
    LaunchedEffect(selectedId) { if (selectedId != null) selected = selectedId }
    var extra by remember(seg) { mutableStateOf<HomeBooking?>(null) }
    val awayState = remember { mutableStateOf(initialAway) }
    var away by awayState
    val awayBusy = remember { mutableStateOf(false) }
    val awayErr = remember { mutableStateOf<String?>(null) }
    val awayLoadErrState = remember { mutableStateOf<String?>(null) }
    var awayLoadErr by awayLoadErrState
    val awayAttemptState = remember { mutableIntStateOf(0) }
    var awayAttempt by awayAttemptState
    val moreBusy = remember(seg) { mutableStateOf(false) }
    val moreErr = remember(seg) { mutableStateOf<String?>(null) }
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
        runCatching { HomeBookApi.get(id).second }.onSuccess { it?.let { b ->
            if (b.segment != seg) onSeg(b.segment, id) else extra = b
        } }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
    }
    val pageItems = first?.items.orEmpty()
    // extra is appended only if neither the page nor deep already holds its id, so a row never
    // appears twice.
    val all = pageItems + deep + listOfNotNull(extra?.takeIf { e -> pageItems.none { it.id == e.id } && deep.none { it.id == e.id } })
    val sel = all.firstOrNull { it.id == selected }
    val dual = isTwoPane()
    // Called by the detail with a booking's segment and id after it changed.
    val change: (String?, String?) -> Unit = { s, id ->
        if (s != null && s != seg) onSeg(s, id) else { if (id != null) selected = id; attempt++ }
    }
    val list = @Composable {
        HomeBookingsPaneList1(payments, seg, onSeg, scope, all, cursorState, moreBusy, moreErr, deepState, firstState, awayState, awayBusy, awayErr, awayLoadErrState, awayAttemptState, errState, attemptState, dual, sel, now, selectedState)()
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
        HomePage(segLabel, back, "home_pro_detail") { HomeProDetail(b, pay, now, false, change, payTarget) }
    }
}

/*
 * A Compose screen for closing out a home booking. It turns the booking's services and fees into
 * editable amount rows, then works out a total after discount, the advance already paid and the
 * amount left to collect. HomeDoneScreenContent draws the form and sendDone posts it; onDone runs
 * once the server took it. The private helpers around it only read or write single Compose state holders; a write
 * makes every composable that read the value recompose.
 */


/**
 * Each getter and setter pair below reads or replaces the value of the holder passed in and keeps
 * no state of its own.
 */
private fun getPage(state: MutableState<HomeBookPage>): HomeBookPage = state.value

private fun setPage(state: MutableState<HomeBookPage>, page: HomeBookPage) {
    state.value = page
}

private fun getBookings(state: MutableState<List<HomeBooking>>): List<HomeBooking> = state.value

private fun setBookings(state: MutableState<List<HomeBooking>>, bookings: List<HomeBooking>) {
    state.value = bookings
}

private fun getQuery(state: MutableState<String?>): String? = state.value

private fun setQuery(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getSelectedKey(state: MutableState<String?>): String? = state.value

private fun setSelectedKey(state: MutableState<String?>, s: String?) {
    state.value = s
}

/**
 * MutableIntState is read and written through intValue, so the count is never boxed.
 */
private fun getTapCount(state: MutableIntState): Int = state.intValue

private fun setTapCount(state: MutableIntState, i: Int) {
    state.intValue = i
}

/**
 * The holder is created fresh on every call, so a caller inside composition must wrap it in
 * remember to keep its text across recompositions.
 */
private fun createTextState(s: String?): MutableState<String?> = mutableStateOf(s)

private fun getTextField(state: MutableState<String?>): String? = state.value

private fun setTextField(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getSelectedBooking(state: MutableState<HomeBooking?>): HomeBooking? = state.value

private fun setSelectedBooking(state: MutableState<HomeBooking?>, booking: HomeBooking?) {
    state.value = booking
}

private fun getFlagObject(state: MutableState<Boolean?>): Boolean? = state.value

private fun setFlagObject(state: MutableState<Boolean?>, b: Boolean?) {
    state.value = b
}

private fun getFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setFlag(state: MutableState<Boolean>, on: Boolean) {
    state.value = on
}

private fun getNote(state: MutableState<String?>): String? = state.value

private fun setNote(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getAmountText(state: MutableState<String?>): String? = state.value

private fun setAmountText(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getCounter(state: MutableIntState): Int = state.intValue

private fun setCounter(state: MutableIntState, i: Int) {
    state.intValue = i
}

private fun getEnabled(state: MutableState<Boolean>): Boolean = state.value

private fun setEnabled(state: MutableState<Boolean>, on: Boolean) {
    state.value = on
}

private fun getDetail(state: MutableState<String?>): String? = state.value

private fun setDetail(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getSelectedPay(state: MutableState<HomePay?>): HomePay? = state.value

private fun setSelectedPay(state: MutableState<HomePay?>, pay: HomePay?) {
    state.value = pay
}

// A key other than the current one is handed on; otherwise the text is stored
// locally and the tap count goes up.
private fun handleTextChange(
    s: String, function: (String, String) -> Unit, state: MutableState<String?>,
    state1: MutableIntState, s1: String?, s2: String,
) {
    // For example, with s = "a" and s1 = "b", function("b", s2) runs and nothing local changes.
    // With s1 null or "a", s2 is stored and a tap count of 3 becomes 4.
    if (s1 != null && s1 != s) {
        function(s1, s2)
    } else {
        setTextField(state, s2)
        setTapCount(state1, getTapCount(state1) + 1)
    }
}

private fun clearTextField(state: MutableState<String?>) {
    // Afterwards getTextField returns null, not an empty string.
    setTextField(state, null)
}

private fun getPayments(state: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> = state.value

private fun setPayments(state: MutableState<List<Pair<String, String>>>, payments: List<Pair<String, String>>) {
    state.value = payments
}

private fun getNightFeeText(state: MutableState<String?>): String? = state.value

private fun setNightFeeText(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getTravelFeeText(state: MutableState<String?>): String? = state.value

private fun setTravelFeeText(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getCashText(state: MutableState<String?>): String? = state.value

private fun setCashText(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getAmountOverride(state: MutableState<String?>): String? = state.value

private fun setAmountOverride(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getReceivedText(state: MutableState<String?>): String? = state.value

private fun setReceivedText(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun getPaidFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setPaidFlag(state: MutableState<Boolean>, on: Boolean) {
    state.value = on
}

private fun getNoteText(state: MutableState<String?>): String? = state.value

private fun setNoteText(state: MutableState<String?>, s: String?) {
    state.value = s
}

@Composable
fun HomeDoneScreen(
    booking: HomeBooking, onBack: () -> Unit, useInventory: Boolean = featureOn("inv_home"),
    onDone: () -> Unit,
) {
    // A booking already done gets its receipt again; its earlier payment no longer counts.
    val again = booking.status == "done"
    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // one editable row per booked service: its name and fee. Keyed on booking.id, so edits
    // survive recomposition but reset when another booking is shown.
    val lines = remember(booking.id) {
        mutableStateOf(
            booking.services.map { svc ->
                (svc.name.ifBlank { HomeServices.label(svc.service) }) to homeAmountText(svc.fee)
            },
        )
    }
    // house visit: editable amounts for the night and travel fees, shown only when the booking
    // has them.
    val nightFee = remember(booking.id) { mutableStateOf(homeAmountText(booking.nightFee.takeIf { it > 0 })) }
    val travelFee = remember(booking.id) { mutableStateOf(homeAmountText(booking.travelFee.takeIf { it > 0 })) }
    val discount = remember(booking.id) { mutableStateOf("") }
    val method = remember(booking.id) { mutableStateOf("cash") }
    // The final bill: lines + night fee + travel fee - discount, floored at zero.
    val subtotal = lines.value.sumOf { (_, amt) -> homeAmount(amt) ?: 0L } +
        (if (booking.nightFee > 0) homeAmount(nightFee.value) ?: 0L else 0L) +
        (if (booking.travelFee > 0) homeAmount(travelFee.value) ?: 0L else 0L)
    val total = if (useInventory) (subtotal - (homeAmount(discount.value) ?: 0L)).coerceAtLeast(0)
        else Math.round(booking.totalOrSum)
    val paid = if (again) 0L else Math.round(booking.paid)
    val rest = (total - paid).coerceAtLeast(0)
    // the amount box starts at what is still due.
    val takenText = remember(booking.id) { mutableStateOf(num(rest)) }
    val err = remember(booking.id) { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    HomePage(
        booking.patientName, onBack, "home_done_form",
        HomeDoneScreenContent(
            again, useInventory, booking, lines, nightFee, travelFee, discount, method, takenText.value,
            scope, context, onDone, total, paid, rest, takenText, err, busy,
        ),
    )
}

/*
 * Validates the screen's entries, builds a JSON body and sends it through HomeBookApi.done on the
 * caller's coroutine scope. The busy flag blocks repeat sends, and the error state is cleared
 * before the request and set again if it fails. Line items, fees, discount and method are sent
 * only in pro mode; the taken amount is always sent.
 */


// Builds the booking payload from the screen state, sends it to the server in a coroutine, and then
// shows the result and updates the busy and error state.
internal fun sendDone(b: HomeBooking, pro: Boolean, takenText: String, scope: CoroutineScope, busy: MutableState<Boolean>, lines: MutableState<List<Pair<String, String>>>, error: MutableState<String?>, nightFee: MutableState<String>, travelFee: MutableState<String>, discount: MutableState<String>, method: MutableState<String>, again: Boolean, ctx: Context, onDone: () -> Unit) {
    // A second tap while a request is running is ignored.
    if (busy.value) return
    val body = JSONObject().put("id", b.id)
    if (pro) {
        val rows = lines.value
        // A blank name or an amount that homeAmount cannot parse stops the send before busy is
        // set, so no request goes out.
        if (rows.any { it.first.isBlank() || homeAmount(it.second) == null }) {
            error.value = HomeBookText.writeAmount(); return
        }
        // Every line is sent with quantity fixed at 1.
        body.put("lines", JSONArray(rows.map { JSONObject().put("name", it.first.trim()).put("qty", 1).put("price", homeAmount(it.second)) }))
        // A fee is included only when the booking's fee is above zero and its text parses, so a
        // zero booking fee drops the entry even if text was typed.
        val fees = listOfNotNull(
            (if (b.nightFee > 0) homeAmount(nightFee.value) else null)?.let { JSONObject().put("label", "\u09b0\u09be\u09a4\u09c7\u09b0 \u09ac\u09be\u09a1\u09bc\u09a4\u09bf").put("amount", it) },
            (if (b.travelFee > 0) homeAmount(travelFee.value) else null)?.let { JSONObject().put("label", "\u09af\u09be\u09a4\u09be\u09af\u09bc\u09be\u09a4").put("amount", it) },
        )
        body.put("fees", JSONArray(fees))
        body.put("disc", homeAmount(discount.value) ?: 0L)
        // "rocket" is sent as method "other", with "rocket" moved into ref.
        body.put("method", if (method.value == "rocket") "other" else method.value)
        if (method.value == "rocket") body.put("ref", "rocket")
    }
    // If taken text does not parse, 0 is sent.
    body.put("taken", homeAmount(takenText) ?: 0L)
    busy.value = true; error.value = null
    scope.launch {
        runCatching { HomeBookApi.done(body) }
            // Real cancellation propagates; a timeout is shown as an error.
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .onSuccess {
                // A missing or null owedBack counts as 0, and then no extra text is added to the
                // toast.
                val owed = if (it.has("owedBack") && !it.isNull("owedBack")) it.optDouble("owedBack") else 0.0
                // When again is set, the receipt message replaces the done message.
                val base = if (again) HomeBookText.receiptGiven() else HomeBookText.doneToast(pro)
                val extra = if (owed > 0) HomeBookText.owedBack(owed) else ""
                Toast.makeText(ctx, base + extra, Toast.LENGTH_LONG).show()
                onDone()
            }.onFailure { error.value = it.userText() }
        busy.value = false
    }
}

/*
 * Shows one home-visit request to the doctor in Compose, with one layout for accepted requests and
 * another for pending ones. The detail area, the upfront-payment line and the answer buttons read
 * the same booking and pay values. The refusal state (reason text, sent flag, rejecting flag,
 * error) is held here and passed to the yes button and the reasons panel, which report updates
 * through onChanged with a booking and its pay.
 */


// Detail of a home-visit request: title, visit details, payment terms and the answer buttons.
@Composable
internal fun HomeRequestDetail(
    scope: ColumnScope,
    booking: HomeBooking,
    pay: HomePay?,
    now: Long,
    accepted: Boolean,
    onChanged: (String?, String?) -> Unit,
) {
    val context = LocalContext.current
    val reqScope = rememberCoroutineScope()

    // Keying on booking.id drops the reason, sent and refusing values when another booking is
    // shown, and rememberSaveable keeps them across configuration changes.
    val refusing = rememberSaveable(booking.id) { mutableStateOf(false) }
    val reason = rememberSaveable(booking.id) { mutableStateOf<String?>(null) }
    val note = rememberSaveable(booking.id) { mutableStateOf("") }
    // Plain remember, unlike the values above, so the rejecting flag and error reset on activity
    // recreation as well as on a new booking id.
    val rejecting = remember(booking.id) { mutableStateOf(false) }
    val reqError = remember(booking.id) { mutableStateOf<String?>(null) }

    // The slot text feeds both the title and the pending answer-by line, so both show the same
    // time.
    val slot = HomeWhen.time(booking.time)
    HomeTitle(
        booking.patientName,
        if (accepted) HomeBookText.newAnswerBefore(slot) else HomeBookText.newAnswer(),
        "warn",
        if (accepted) 20 else 22,
    )

    // Detail: side-by-side tiles when accepted, a card otherwise.

    if (accepted) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each label-value pair becomes a tile, and weight(1f) gives the two tiles equal
            // shares of the row.
            listOf(
                HomeBookText.whenLabel() to HomeWhen.detail(booking.day, booking.time, now),
                HomeBookText.area() to booking.area,
            ).forEach { (k, v) ->
                Surface(
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.surfaceContainerLow,
                ) {
                    Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
                        Text(k, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        Text(v, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
        // Caps the money rows at 460dp so they stay readable on wide screens.
        Column(
            modifier = Modifier.widthIn(max = 460.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            HomeMoneyRows(booking)
        }
    } else {
        HomeCard(padding = 14.dp) {
            HomeField(HomeBookText.whenLabel(), HomeWhen.detail(booking.day, booking.time, now), true, "home_when")
            HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
            HomeField(HomeBookText.area(), booking.area)
            HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
            Text(HomeBookText.services(), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            HomeMoneyRows(booking)
        }
    }

    // What the patient pays up front, by payment mode.
    val total = booking.totalOrSum
    // A null advance counts as 0.0, so the line appears only for advance mode with a positive
    // amount; the !! below cannot fail because the check needs a non-null advance.
    if (pay?.mode == "advance" && (pay.advance ?: 0.0) > 0) {
        // For priced bookings the advance is capped at the total: an advance of 500 with a total
        // of 300 shows 300, while an unpriced booking shows the full 500.
        val shown = if (booking.priced) minOf(pay.advance!!, total) else pay.advance!!
        Text(
            HomeBookText.proAdvance(shown),
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.testTag("home_pro_pay"),
        )
    } else if (pay?.mode == "full" && booking.priced) {
        // Full mode shows the total only for priced bookings; unpriced full-mode bookings show no
        // payment line.
        Text(
            HomeBookText.proFull(total),
            fontSize = 14.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.testTag("home_pro_pay"),
        )
    }
    // The lock note is shown in both states, after any payment line.
    HomeBox {
        HomeLockLine(HomeBookText.lockBox())
    }

    // Pending requests carry the answer deadline.
    if (!accepted) {
        // Only pending requests show the answer-by time; accepted ones carry it in the title
        // instead.
        Text(HomeBookText.answerBy(slot), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }

    // Answer buttons.
    val yesBtn: @Composable (Modifier) -> Unit = { modifier ->
        HomeRequestDetailYesButton(modifier, reqScope, rejecting, refusing, reason, reqError, note, booking, context, onChanged)
    }
    // The can't button gets only the refusing flag and the error, while the reasons panel below
    // gets the full set of state and callbacks.
    val cantBtn: @Composable (Modifier) -> Unit = { modifier -> HomeRequestDetailCantButton(modifier, refusing, reqError) }

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Accepted requests put yes first at a 120dp minimum width, and pending ones put can't
        // first, with both buttons taking equal halves.
        if (accepted) {
            yesBtn(Modifier.widthIn(min = 120.dp))
            cantBtn(Modifier.widthIn(min = 120.dp))
        } else {
            cantBtn(Modifier.weight(1f))
            yesBtn(Modifier.weight(1f))
        }
    }
    // The error is hidden while the reasons panel is open, because that panel is given reqError
    // too.
    if (!refusing.value) ErrorText(reqError.value)

    if (refusing.value) {
        // The test tag lets UI tests find the reasons panel.
        HomeCard(Modifier.testTag("home_reasons"), padding = 14.dp) {
            HomeReasonForm(reqScope, rejecting, reason, reqError, note, booking, context, onChanged)
        }
    }
}
