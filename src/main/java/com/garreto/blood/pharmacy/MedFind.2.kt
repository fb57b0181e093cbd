/*
 * Compose screens for a medicine finder. A user searches drugs, picks one, sets quantity and area,
 * and asks nearby pharmacies; a pharmacy sees incoming requests, answers or dismisses them, and
 * turns receiving on or off. Each screen keeps its state in remembered Compose state and loads
 * data in LaunchedEffect blocks keyed on a counter, which is bumped after a change to force a
 * reload. Server calls go through MedFind; failures become userText messages in an err state, and
 * coroutine cancellation is rethrown. MedFindPanel owns all form state and hands it to
 * DrugDetailCard as value/setter pairs, so the card itself holds none.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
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
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.ambulance.ReasonReportDialog
import com.garreto.blood.community.Moderation
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.callPhone
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Areas
import com.garreto.blood.work.StaffSession
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.AreaChips
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.listings.Listing
import kotlinx.coroutines.CoroutineScope

/**
 * One incoming request as a pharmacy sees it: drug, needed amount, a meta line and the answer
 * controls.
 */
@Composable
fun FindRequestCard(
    r: FindRequest, busy: Boolean, enabled: Boolean,
    onAnswer: (Int) -> Unit, onDismiss: () -> Unit,
) {
    Card(colors = CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
    )) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The form is appended after " · " only when it is not blank, so a drug with name "X"
            // and form "Tablet" shows "X · Tablet", and one with a blank form shows just "X".
            Text(r.drug.name + if (r.drug.form.isBlank()) "" else " · ${r.drug.form}", fontWeight = FontWeight.SemiBold)
            if (r.drug.generic.isNotBlank()) Text(r.drug.generic, style = MaterialTheme.typography.bodySmall)
            // The need line appears only when the request carries a quantity; MedQty.need formats
            // it together with the request's unit.
            if (r.qty != null) Text(MedQty.need(r.qty, r.unit), Modifier.testTag("find_need"), fontWeight = FontWeight.SemiBold)
            // listOfNotNull drops a blank area and a missing distance, so separators stand only
            // between parts that exist: area "Mirpur" with no km gives "Mirpur · " followed by the
            // time-ago text.
            SmallNote(listOfNotNull(
                r.area.takeIf { it.isNotBlank() },
                r.km?.let { Rules.formatKm(it) },
                timeAgo(r.createdAt),
            ).joinToString(" · "))
            // busy and enabled come from PharmacyFindRequests, which marks only the request being
            // sent as busy and disables every card while any send is in flight.
            FindAnswerRow(r.answerUnit, r.haveQty, busy, enabled, onAnswer, onDismiss)
        }
    }
}

/** Drug search, the picked drug's card and the list of my own searches. */
@Composable
fun MedFindPanel(profile: Profile) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    remember { Areas.ensure(ctx) }  // loads the area list once
    // Search text, capped at 40 characters by the text field; each change restarts the debounced
    // search below.
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<FindDrug>>(emptyList()) }
    var searching by remember { mutableStateOf(false) }
    var picked by remember { mutableStateOf<FindDrug?>(null) }
    // Starts at 1 and is set back to 1 each time a drug is picked from the results.
    var qty by remember { mutableIntStateOf(1) }
    // Quantity unit; reset to the first unit of the drug's form when a drug is picked.
    var unit by remember { mutableStateOf("unit") }
    // Starts from the profile's place and is then changed through the area chips in
    // DrugDetailCard.
    var area by remember { mutableStateOf(profile.placeName) }
    // Upazila picked in the area chips; it is passed on as upazilaId to the ask call.
    var chosen by remember { mutableStateOf<Int?>(null) }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var banner by remember { mutableStateOf<String?>(null) }
    // Null until the first load finishes; the My searches section shows only for a non-empty list.
    var mine by remember { mutableStateOf<List<MyFind>?>(null) }
    // Reload counter for my searches: the LaunchedEffect below is keyed on it, so any increment
    // refetches the list.
    var mineReload by remember { mutableIntStateOf(0) }
    // Pharmacy being reported; while non-null, the reason dialog at the bottom is shown.
    var report by remember { mutableStateOf<FindShop?>(null) }

    // Debounced drug search as you type.
    LaunchedEffect(query) {
        val q = query.trim()
        // Fewer than two trimmed characters clears the results without a call, e.g. "a " trims to
        // "a" and is skipped.
        if (q.length < 2) { results = emptyList(); searching = false; return@LaunchedEffect }
        delay(350)
        searching = true
        results = try { MedFind.search(q) } catch (e: Throwable) {
            // Plain cancellation means a newer query took over, so it is rethrown and the old
            // search writes nothing; a timeout is treated like any other failure and yields an
            // empty list.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            emptyList()
        }
        searching = false
    }
    LaunchedEffect(mineReload) {
        try { mine = MedFind.mine() } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // A failed reload keeps the earlier list; only a failure before any list was loaded
            // turns null into an empty list.
            if (mine == null) mine = emptyList()
        }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Local copy of the delegated state so the branches below can use it as non-null.
        val drug = picked
        if (drug == null) {
            OutlinedTextField(query, { query = it.take(40) }, Modifier.fillMaxWidth(), singleLine = true,
                label = { Text(stringResource(R.string.med_label)) },
                placeholder = { Text(stringResource(R.string.med_hint)) },
                leadingIcon = { Icon(painterResource(R.drawable.ic_find), null) })
            // Picking a result resets quantity to 1, sets the unit to the first one MedQty offers
            // for the drug's form, and clears any old error and banner.
            results.forEach { d ->
                Surface(onClick = {
                    picked = d; qty = 1; unit = MedQty.unitsFor(d.form)[0]; err = null; banner = null
                }, Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.small, color = MaterialTheme.colorScheme.surfaceContainerLow) {
                    Column(Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                        Text(d.name + if (d.form.isBlank()) "" else " · ${d.form}", fontWeight = FontWeight.SemiBold)
                        // Generic name and company are joined with " · ", leaving out whichever is
                        // blank.
                        val sub = listOf(d.generic, d.company).filter { it.isNotBlank() }.joinToString(" · ")
                        Text(sub, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // The "not in the list" hint needs a search that is not running, a trimmed query of at
            // least two characters and no results.
            if (searching) Text(tr("Searching…", "\u0996\u09cb\u0981\u099c\u09be \u09b9\u099a\u09cd\u099b\u09c7\u2026"))
            else if (query.trim().length >= 2 && results.isEmpty())
                Text(tr("Not in the list — call a nearby pharmacy and ask.",
                    "\u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09a8\u09c7\u0987 \u2014 \u0995\u09be\u099b\u09c7\u09b0 \u09ab\u09be\u09b0\u09cd\u09ae\u09c7\u09b8\u09bf\u09a4\u09c7 \u09ab\u09cb\u09a8 \u0995\u09b0\u09c7 \u099c\u09bf\u099c\u09cd\u099e\u09c7\u09b8 \u0995\u09b0\u09c1\u09a8\u0964"))
        } else {
            Card(colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
            )) {
                // onClear unpicks the drug and clears the error; onAsked empties the search text
                // and reloads my searches so the new ask appears there.
                DrugDetailCard(drug, scope, profile, { picked = null; err = null }, qty, { qty = it }, unit, { unit = it },
                    area, { area = it }, chosen, { chosen = it }, err, { err = it }, busy, { busy = it },
                    { banner = it }, { query = ""; mineReload++ })
            }
        }
        InfoText(banner)
        // With a drug picked, DrugDetailCard shows err inside its card, so it is shown here only
        // when no drug is picked.
        if (drug == null) ErrorText(err)

        // My own earlier searches.
        mine?.takeIf { it.isNotEmpty() }?.let { list ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr("My searches", "\u0986\u09ae\u09be\u09b0 \u0996\u09cb\u0981\u099c"), Modifier.weight(1f), fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall)
                TextButton({ mineReload++ }) { Text(stringResource(R.string.state_refresh)) }
            }
            // On call, markCalled is launched without waiting for it and the phone is dialled at
            // once, whatever that call returns.
            list.forEach { f ->
                MyFindCard(f, onCall = { s ->
                    scope.launch { MedFind.markCalled(s.id) }
                    callPhone(ctx, s.phone)
                }, onReport = { report = it }, onClose = {
                    scope.launch {
                        // A closed search is reloaded out of the list by bumping mineReload; a
                        // failure goes to err, which this panel shows only when no drug is picked.
                        try { MedFind.close(f.id); err = null; mineReload++ }
                        catch (e: Exception) { if (e is CancellationException) throw e; err = userText(e) }
                    }
                })
            }
        }
    }
    // Report a pharmacy from one of my searches.
    report?.let { s ->
        ReasonReportDialog({ report = null }, { reason ->
            Moderation.report("pharmacy", s.id, reason = reason)
            // The dialog is dismissed and the banner set after Moderation.report is called.
            report = null
            banner = tr("Reported. An admin will review it.",
                "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u0985\u09cd\u09af\u09be\u09a1\u09ae\u09bf\u09a8 \u09a6\u09c7\u0996\u09ac\u09c7\u09a8\u0964")
        })
    }
}

/**
 * Wraps MyFindCardContent in a card; its arguments go in the order close, call, report, unlike
 * this function's parameters.
 */
@Composable
fun MyFindCard(f: MyFind, onCall: (FindShop) -> Unit, onReport: (FindShop) -> Unit, onClose: () -> Unit) {
    Card(colors = CardDefaults.cardColors(
        containerColor = MaterialTheme.colorScheme.surfaceContainerLow)) {
        with(MyFindCardContent(f, onClose, onCall, onReport)) { Content() }
    }
}

/** Just the pharmacy's on/off switch for find requests. */
@Composable
fun PharmacyFindSwitch() {
    val scope = rememberCoroutineScope()
    // Null means not loaded yet; after loading it holds whether find requests are turned off.
    var off by remember { mutableStateOf<Boolean?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        // Only the off flag, the second item of the requests() pair, is used here; the request
        // list is ignored.
        try { off = MedFind.requests().second; err = null } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            err = userText(e)
        }
    }
    Column(Modifier.testTag("find_switch_part"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (off == null) {
            // While loading, a spinner shows; if the load failed, only the error is shown and no
            // switch appears.
            if (err == null) LoadingBox()
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tr("Take requests from people nearby",
                    "\u0995\u09be\u099b\u09c7\u09b0 \u09ae\u09be\u09a8\u09c1\u09b7\u09c7\u09b0 \u0996\u09cb\u0981\u099c \u09a8\u09bf\u09a8"), Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
                // In this branch off is never null, but a delegated property cannot be smart-cast,
                // hence the !!. The local state changes only after setOff returns, so a failed
                // call leaves the switch where it was.
                Switch(!off!!, { on ->
                    scope.launch {
                        // The switch shows "on", so the server is told the opposite, off = !on.
                        try { MedFind.setOff(!on); off = !on; err = null }
                        catch (e: Exception) { if (e is CancellationException) throw e; err = userText(e) }
                    }
                }, Modifier.testTag("find_switch"))
            }
            // The note reads the same off state as the switch, so it changes only after the server
            // accepted the change.
            SmallNote(if (off!!) tr("Turned off — you won't get requests.",
                    "\u09ac\u09a8\u09cd\u09a7 \u2014 \u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u0986\u09b8\u09ac\u09c7 \u09a8\u09be\u0964")
                else tr("On — answer them under Finder requests.",
                    "\u099a\u09be\u09b2\u09c1 \u2014 \u0989\u09a4\u09cd\u09a4\u09b0 \u09a6\u09bf\u09a8 \"\u09ab\u09be\u0987\u09a8\u09cd\u09a1\u09be\u09b0 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f\"-\u098f\u0964"))
        }
        ErrorText(err)
    }
}

/** A pharmacy's find requests, with its on/off switch and the answer controls. */
@Composable
fun PharmacyFindRequests(
    onRequestsChanged: () -> Unit = {},
    filter: Boolean? = null,  // null = all, true = answered, false = open
    showSwitch: Boolean = true,
    // When given, the turned-off state shows a button that invokes it.
    onTurnOn: (() -> Unit)? = null,
) {
    // Loads the pharmacy's requests and off flag together and lists them, optionally filtered by
    // answered state.
    val scope = rememberCoroutineScope()
    var reqs by remember { mutableStateOf<List<FindRequest>?>(null) }
    var off by remember { mutableStateOf(false) }
    // Reload counter: the load effect is keyed on it, and a successful answer or dismiss
    // increments it.
    var req by remember { mutableIntStateOf(0) }
    // Id of the request whose answer is being sent.
    var answering by remember { mutableStateOf<String?>(null) }
    var err by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(req) {
        try {
            // requests() returns a pair of the request list and the off flag; both update in one
            // successful load.
            val (list, isOff) = MedFind.requests(); reqs = list; off = isOff; err = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // On a failed load the error is shown and an earlier list stays; only a first failure
            // turns the spinner into an empty list.
            err = userText(e); if (reqs == null) reqs = emptyList()
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(tr("Medicine search", "\u0993\u09b7\u09c1\u09a7 \u0996\u09cb\u0981\u099c\u09be"), fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall)
            }
            // The switch is hidden for staff members and whenever showSwitch is false.
            if (showSwitch && !StaffSession.member) {
                Switch(!off, { on ->
                    scope.launch {
                        // onRequestsChanged lets the caller refresh after a successful toggle; in
                        // these handlers a timeout, being a CancellationException, is rethrown
                        // rather than shown.
                        try { MedFind.setOff(!on); off = !on; err = null; onRequestsChanged() }
                        catch (e: Exception) { if (e is CancellationException) throw e; err = userText(e) }
                    }
                })
            }
        }
        ErrorText(err)
        // Example: with filter = false and three requests of which one has an answer, two open
        // requests remain; with filter = null all three stay.
        val visible = reqs?.filter { filter == null || (it.answer != null) == filter }
        when {
            // Cases are tried in order, so a turned-off pharmacy sees the off notice instead of
            // any requests, with a button only when onTurnOn is given.
            off && onTurnOn != null -> SmallAction(
                tr("Turned off — turn it on in settings",
                    "\u09ac\u09a8\u09cd\u09a7 \u0986\u099b\u09c7 \u2014 \u2699 \u09a5\u09c7\u0995\u09c7 \u099a\u09be\u09b2\u09c1 \u0995\u09b0\u09c1\u09a8"),
                R.drawable.ic_settings_outline, onTurnOn,
                Modifier.testTag("find_turn_on"))
            off -> Text(tr("Turned off — you won't get requests.",
                "\u09ac\u09a8\u09cd\u09a7 \u2014 \u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u0986\u09b8\u09ac\u09c7 \u09a8\u09be\u0964"))
            // visible is null only while the first load is pending, since reqs is null until then.
            visible == null -> LoadingBox()
            visible.isEmpty() -> Text(tr("No open requests now.",
                "\u098f\u0996\u09a8 \u0995\u09cb\u09a8\u09cb \u0996\u09cb\u09b2\u09be \u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u09a8\u09c7\u0987\u0964"))
            else -> visible.forEach { rq ->
                FindRequestCard(rq, answering == rq.id, answering == null,
                    onAnswer = { pick ->
                        scope.launch {
                            // Setting answering first marks this card busy and disables all the
                            // others until the send ends.
                            answering = rq.id
                            try { MedFind.answer(rq.id, pick); err = null; onRequestsChanged(); req++ }
                            catch (e: Exception) { if (e is CancellationException) throw e; err = userText(e) }
                            // Cleared after both success and a handled failure, so the cards
                            // become usable again either way.
                            answering = null
                        }
                    },
                    onDismiss = {
                        scope.launch {
                            // Dismiss uses the same answering guard and reload as answer.
                            answering = rq.id
                            try { MedFind.dismiss(rq.id); err = null; onRequestsChanged(); req++ }
                            catch (e: Exception) { if (e is CancellationException) throw e; err = userText(e) }
                            answering = null
                        }
                    })
            }
        }
    }
}

/**
 * The picked drug: how much is needed, where, and the button that asks the pharmacies around
 * that area. A successful ask with at least one pharmacy asked clears the form through [onAsked].
 */
@Composable
private fun DrugDetailCard(
    d: FindDrug, scope: CoroutineScope, profile: Profile, onClear: () -> Unit,
    qty: Int, onQty: (Int) -> Unit, unit: String, onUnit: (String) -> Unit,
    area: String?, onArea: (String?) -> Unit, upazilaId: Int?, onUpazila: (Int?) -> Unit,
    err: String?, onErr: (String?) -> Unit, busy: Boolean, onBusy: (Boolean) -> Unit,
    onBanner: (String?) -> Unit, onAsked: () -> Unit,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(d.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                if (d.detail.isNotBlank()) Text(d.detail, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall)
            }
            // Disabled while busy, so the picked drug cannot be cleared during an ask.
            TextButton(onClear, enabled = !busy) { Text(tr("Change", "বদলান")) }
        }
        QtyPicker(d.form, qty, unit, onQty, onUnit)
        // The chips report district, upazila and a third value that is ignored; union choice is
        // hidden and an "all" option is not offered.
        AreaChips(area, upazilaId, null, { dist, u, _ -> onArea(dist); onUpazila(u) }, allowAll = false, showUnion = false)
        ErrorText(err)
        Button(
            onClick = {
                val dist = area ?: return@Button
                onBusy(true); onErr(null)
                scope.launch {
                    // profilePoint may return null, in which case both position values go to ask
                    // as null.
                    val point = Listing.profilePoint(profile, dist, upazilaId)
                    try {
                        val ask = MedFind.ask(d.i, dist, upazilaId, point?.first, point?.second, qty, unit)
                        // ask.n is read as a count: 0 means no pharmacy in the district has
                        // joined, a negative value means none can take a question now, and a
                        // positive value is how many were asked.
                        when {
                            ask.n == 0 -> onErr(tr("No pharmacy in this district has joined the app yet.",
                                "এই জেলায় এখনো অ্যাপে কোনো ফার্মেসি যোগ হয়নি।"))
                            ask.n < 0 -> onErr(tr("No pharmacy nearby can take a question right now (closed or busy). Please try again later.",
                                "এই মুহূর্তে কাছের কোনো ফার্মেসি খোলা বা জিজ্ঞাসা নেওয়ার মতো নেই। একটু পরে আবার চেষ্টা করুন।"))
                            else -> {
                                // For n = 3 the banner says 3 pharmacies were asked; the Bangla
                                // text formats the count with num.
                                onBanner(tr("Asked ${ask.n} nearby pharmacies. Answers will appear below, with a notification.",
                                    "কাছের " + num(ask.n) + "টা দোকানকে জিজ্ঞেস করা হয়েছে। উত্তর নিচে আসবে, নোটিফিকেশনও পাবেন।"))
                                // onClear drops the picked drug, then onAsked clears the search
                                // and reloads my searches.
                                onClear()
                                onAsked()
                            }
                        }
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        onErr(userText(e))
                    }
                    // Reached after a result or a handled failure; a rethrown cancellation skips
                    // it.
                    onBusy(false)
                }
            },
            enabled = !busy && area != null,
            modifier = Modifier.fillMaxWidth().testTag("med_find_ask"),
        ) {
            ButtonContent(busy, tr("Ask nearby pharmacies", "কাছের দোকানগুলোকে জিজ্ঞেস করুন"), R.drawable.ic_send)
        }
    }
}

