/*
 * Runs the screens of a shared shop counter device, called the desk. DeskGate swaps the normal app
 * content for DeskScreen whenever Desk.device holds a device. DeskScreen collects the session's
 * flows and Offline.online, then shows one of three states in a fixed order: the working view, the
 * PIN screen for a picked person, or the names picker, with the approval dialog drawn on top while
 * an ask is pending. The login PIN and the approval PIN share PinEntry and DeskPad, and the
 * DeskCheck that comes back is turned into text by deskCheckError. Setup starts from
 * DeskSetupEntry, which offers approved pharmacies and labs and calls Desk.setUp after a
 * confirmation step.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.net.DeskNet
import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FilledTonalButton
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.doctor.appointment.rememberResumed
import com.garreto.blood.invoice.ReceiptOverlays
import com.garreto.blood.invoice.ShiftEndDialog
import com.garreto.blood.invoice.rememberCashOn
import com.garreto.blood.lab.MyLabPanel
import com.garreto.blood.pharmacy.MyPharmacyPanel
import com.garreto.blood.shop.offline.Offline
import com.garreto.blood.shop.offline.OfflineDeskBody
import com.garreto.blood.shop.offline.OfflineEngine
import com.garreto.blood.shop.offline.OfflineOverlays
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.StaffWords
import com.garreto.blood.work.WorkSummary
import com.garreto.blood.work.businessIcon
import com.garreto.blood.work.businessName
import com.garreto.blood.work.testTagsAsIds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Names picker that shows one card per entry of people and reports the tapped staffId through
 * onPick; DeskScreen turns that into sess.pick. The note is shown in the error colour above the
 * list.
 */
@Composable
fun DeskNamesContent(
    dv: DeskDevice,
    people: List<DeskPerson>,
    note: String?,
    onPick: (String) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    Surface(Modifier.fillMaxSize().testTag("desk_names"), color = cs.background) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            DeskHead(dv)
            note?.let { Text(it, color = cs.error, style = MaterialTheme.typography.bodySmall) }
            // An owner with a blank name gets the generic owner label, but a non-owner with a
            // blank name stays blank, so the text is empty and Initial falls back to "?".
            people.forEach { p ->
                val shown = if (p.owner) p.name.ifBlank { DeskText.ownerLabel() } else p.name
                // The staffId in the test tag keeps each card's tag unique; the 64 dp minimum
                // height keeps rows easy to tap at a counter.
                Card(
                    onClick = { onPick(p.staffId) }, modifier = Modifier.fillMaxWidth()
                        .testTag("desk_name_${p.staffId}").heightIn(min = 64.dp),
                ) {
                    Row(
                        Modifier.padding(vertical = 12.dp, horizontal = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Initial(shown)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            shown, Modifier.weight(1f),
                            style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium,
                        )
                    }
                }
            }
        }
    }
}

/** Head of the desk screens: shop name, device line and the lock chip. */
@Composable
internal fun DeskHead(device: DeskDevice) {
    val cs = MaterialTheme.colorScheme
    Row(
        Modifier.fillMaxWidth().padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 8.dp).testTag("desk_head"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Merging the descendants gives both texts one spoken description, built from the raw
        // bizName and device name even when the visible title uses the kind's fallback name.
        Column(
            Modifier.weight(1f).semantics(mergeDescendants = true) {
                contentDescription = DeskText.head(device.bizName, device.name)
            },
        ) {
            // A blank bizName falls back to the generic business name for the device kind.
            Text(
                device.bizName.ifBlank { businessName(device.kind) },
                style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            // Blank parts are dropped before joining, so a device with a blank name shows only the
            // shop-device label and no trailing dot separator.
            Text(
                listOf(DeskText.shopDevice(), device.name).filter { it.isNotBlank() }.joinToString(" \u00b7 "),
                color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium,
            )
        }
        Spacer(Modifier.width(8.dp))
        // The lock chip has no click handler and only shows state; locking is done from
        // DeskStrip's lock button.
        Surface(Modifier.testTag("desk_lock"), shape = CircleShape, color = cs.surfaceContainerHigh) {
            Row(
                Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(R.drawable.ic_lock, null, Modifier.size(16.dp), cs.onSurfaceVariant)
                Spacer(Modifier.width(4.dp))
                Text(DeskText.lock(), color = cs.onSurfaceVariant, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}

/**
 * Opens the offline ledger through Desk.book() and shows a loading row until the attempt ends,
 * then either the ledger body or a retry row.
 */
@Composable
private fun DeskOfflineWork() {
    var book by remember { mutableStateOf<OfflineEngine?>(null) }
    var failed by remember { mutableStateOf(false) }
    var retry by remember { mutableIntStateOf(0) }
    // The effect is keyed on retry, so each tap on the retry row increments it and starts a new
    // open attempt.
    LaunchedEffect(retry) {
        book = try {
            Desk.book()
        } catch (e: Throwable) {
            // Cancellation still propagates; a timeout counts as a failed open.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        // failed is set after every attempt, including a successful one; the when below checks
        // book first, so the failure row only appears when book is still null.
        failed = true
    }
    when {
        // book is a delegated var and cannot be smart-cast, so the non-null assertion is needed
        // even after the check.
        book != null -> OfflineDeskBody(book!!)
        // The retry action clears failed before bumping retry, so the loading row shows while the
        // new attempt runs.
        !failed -> LoadingRow()
        else -> LoadFailedRow(
            DeskText.bookNotReady(),
            { failed = false; retry += 1 }, Modifier.padding(16.dp),
        )
    }
}

/**
 * Approval dialog shown while the session holds a pending ask. The user first picks one of
 * s.approvers(a), then enters that person's PIN, which is checked by s.approve.
 */
@Composable
fun DeskApproveDialog(a: DeskAsk, s: DeskSession) {
    val people by s.people.list.collectAsState()
    // The approver list is recomputed whenever the people list or the ask changes.
    val approvers = remember(people, a) { s.approvers(a) }
    // Two-step pick: which approver, then their PIN.
    var pick by remember(a) { mutableStateOf<String?>(null) }
    // Guards the exits while a PIN check is in flight.
    var busy by remember(a) { mutableStateOf(false) }
    // The picked id is looked up in the current people list. If that person drops out of the list,
    // target becomes null and the dialog falls back to the approver list.
    val target = pick?.let { id -> people.firstOrNull { it.staffId == id } }
    // A dismiss request is ignored while busy, so a PIN check in flight cannot be abandoned
    // halfway through.
    FormDialog(
        DeskText.approve(), { if (!busy) s.cancelAsk() },
        {
            if (target == null) {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    approvers.forEach { p ->
                        Card(
                            onClick = { pick = p.staffId }, enabled = !busy,
                            modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp)
                                .testTag("desk_approver_${p.staffId}"),
                        ) {
                            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                Initial(p.name)
                                Spacer(Modifier.width(8.dp))
                                Text(p.name, style = MaterialTheme.typography.titleSmall)
                            }
                        }
                    }
                }
            } else {
                // PinEntry reports its busy state through onBusy, and that value disables the card
                // and the exit buttons here.
                PinEntry(
                    DeskText.approve(), target.name, target.until,
                    onSubmit = { code -> s.approve(target.staffId, code) },
                    onBusy = { busy = it },
                )
            }
        },
        {
            // Decline always cancels the whole ask, whichever step is showing.
            TextButton(
                onClick = { s.cancelAsk() }, enabled = !busy,
                modifier = Modifier.testTag("desk_approve_decline"),
            ) { Text(DeskText.cancel()) }
        },
        {
            // On the PIN step, back returns to the approver list by clearing pick. On the list
            // step it cancels the ask, the same as decline.
            TextButton(
                onClick = { if (target != null) pick = null else s.cancelAsk() },
                modifier = Modifier.heightIn(min = 48.dp).testTag("desk_approve_back"),
                enabled = !busy,
            ) { Text(if (target != null) DeskText.back() else DeskText.cancel()) }
        },
    )
}

/**
 * Full-screen PIN entry for the person picked on the names screen. onSubmit goes straight to
 * PinEntry, and its busy state disables the back button.
 */
@Composable
fun DeskPinContent(
    dv: DeskDevice,
    p: DeskPerson,
    note: String?,
    onSubmit: suspend (String) -> DeskCheck,
    onBack: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    var busy by remember { mutableStateOf(false) }
    // The same owner-label fallback as the names picker, so the title matches the card the user
    // tapped.
    val name = if (p.owner) p.name.ifBlank { DeskText.ownerLabel() } else p.name
    Surface(Modifier.fillMaxSize().testTag("desk_pin"), color = cs.background) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            DeskHead(dv)
            note?.let { ErrorText(it) }
            Initial(name)
            // The display name is passed both as the title and as the name used in blocked or gone
            // messages.
            PinEntry(name, name, p.until, onSubmit, onBusy = { busy = it })
            TextButton(
                onClick = onBack, enabled = !busy,
                modifier = Modifier.testTag("desk_pin_back"),
            ) { Text(DeskText.back()) }
        }
    }
}

/**
 * Setup dialog that binds this device to one shop out of the (kind, id, name) triples from
 * deskShops. The work happens only after a second confirmation.
 */
@Composable
fun DeskSetupDialog(
    shops: List<Triple<String, String, String>>,
    onDismiss: () -> Unit,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The shop this dialog is about: the picker can switch between several.
    var shop by remember { mutableStateOf(shops.firstOrNull()) }
    var name by remember { mutableStateOf(DeskSetupText.defaultName()) }
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var confirmReissue by remember { mutableStateOf(false) }
    FullScreenDialog({ if (!busy) onDismiss() }) {
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(DeskText.shopDevice(), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            // The selected card is bolded by comparing whole triples, so two shops match only if
            // kind, id and name are all equal.
            shops.forEach { t ->
                Card(
                    onClick = { shop = t }, enabled = !busy,
                    modifier = Modifier.fillMaxWidth().testTag("desk_setup_shop_${t.second}"),
                ) {
                    Text(
                        t.third, Modifier.padding(16.dp),
                        fontWeight = if (t == shop) FontWeight.Bold else FontWeight.Normal,
                    )
                }
            }
            OutlinedTextField(
                name, { name = it }, Modifier.fillMaxWidth().testTag("desk_setup_name"),
                enabled = !busy, label = { Text(DeskSetupText.name()) }, singleLine = true,
            )
            err?.let { ErrorText(it) }
            // Go only opens the confirmation. It needs a selected shop and a non-blank device
            // name.
            Button(
                onClick = { confirmReissue = true }, enabled = !busy && shop != null && name.isNotBlank(),
                modifier = Modifier.fillMaxWidth().testTag("desk_setup_go"),
            ) { Text(DeskSetupText.go()) }
            TextButton(onClick = onDismiss, enabled = !busy) { Text(DeskText.cancel()) }
        }
    }
    // The confirm button destructures the triple in deskShops' order (kind, id, name) and passes
    // it to Desk.setUp with the typed device name.
    if (confirmReissue) {
        AlertDialog(
            onDismissRequest = { confirmReissue = false },
            title = { Text(DeskSetupText.sure()) },
            text = { Text(DeskSetupText.intro()) },
            confirmButton = {
                TextButton(
                    onClick = {
                        shop?.let { (kind, id, shopName) ->
                            confirmReissue = false
                            // busy is set before the launch so every control in the dialog, and
                            // the dismiss path, is locked while setup runs.
                            busy = true
                            err = null
                            scope.launch {
                                // Desk.setUp returns a message to show, and a null result clears
                                // the error line.
                                err = Desk.setUp(ctx, kind, id, shopName, name)
                                busy = false
                            }
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier.testTag("desk_setup_confirm"),
                ) { Text(DeskSetupText.go()) }
            },
            dismissButton = {
                TextButton(onClick = { confirmReissue = false }) { Text(DeskText.cancel()) }
            },
        )
    }
}

/** Approved pharmacies and labs as (kind, id, name). */
fun deskShops(s: WorkSummary): List<Triple<String, String, String>> {
    // Pharmacies come first, then labs, each kept only when its status is exactly "approved". For
    // example, one approved pharmacy and one pending lab give a single ("pharmacy", id, name)
    // entry.
    return s.pharmacies.filter { it.status == "approved" }.map {
        Triple("pharmacy", it.id, it.name)
    } + s.labs.filter { it.status == "approved" }.map {
        Triple("lab", it.id, it.name)
    }
}

/**
 * When a device is registered, DeskScreen replaces content entirely. Otherwise the normal content
 * shows, with a one-time notice if the device was removed.
 */
@Composable
fun DeskGate(content: @Composable () -> Unit) {
    val dv = Desk.device.value
    if (dv != null) {
        DeskScreen()
        return
    }
    content()
    // Both the OK button and dismissal clear the removed flag, so the notice shows once.
    if (Desk.removed.value) {
        AlertDialog(
            onDismissRequest = { Desk.removed.value = false },
            title = { Text(DeskText.shopDevice()) },
            text = { Text(DeskText.deviceRemoved()) },
            confirmButton = {
                TextButton(onClick = { Desk.removed.value = false }) { Text(DeskText.ok()) }
            },
        )
    }
}

/**
 * Drives the desk from the session's state and runs the background loops that keep it in step with
 * the network and idle time.
 */
@Composable
fun DeskScreen() {
    // If the device is cleared, the screen draws nothing at all.
    val dv = Desk.device.value ?: return
    val sess = Desk.session
    val who by sess.who.collectAsState()
    val pinFor by sess.pinFor.collectAsState()
    val people by sess.people.list.collectAsState()
    val note by sess.note.collectAsState()
    val asking by sess.asking.collectAsState()
    val opening by sess.opening.collectAsState()
    val online by Offline.online.collectAsState()
    val scope = rememberCoroutineScope()
    // Counter surfaces stay out of screenshots and recent-app previews.
    SecureWindow()
    // Online on the names screen: pull the picker, then re-read the feature toggles.
    LaunchedEffect(online, who == null) {
        if (!online || who != null) return@LaunchedEffect
        sess.refreshPeople()
        // Feature toggles are refreshed only while DeskNet is active, and failures are swallowed.
        // TimeoutCancellationException is a subclass of CancellationException, so the extra check
        // is what lets a timeout count as a failure instead of cancelling the effect.
        if (DeskNet.active) {
            try {
                Features.refresh(false)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
    }
    LaunchedEffect(online, who) {
        // Calls netBack at once, then every 60 000 ms (one minute). The loop stops when online or
        // who changes, because the effect restarts with the new key.
        sess.netBack()
        while (true) { delay(60_000); sess.netBack() }
    }
    // Session checks run only while the screen is resumed.
    val resumed = rememberResumed()
    // The idle check runs right away and then every 15 s. When the screen stops being resumed, the
    // running loop is cancelled and the new effect returns at once.
    LaunchedEffect(resumed) {
        if (!resumed) return@LaunchedEffect
        sess.idleCheck()
        while (true) { delay(15_000); sess.idleCheck() }
    }
    Box(Modifier.fillMaxSize().staffActivity().testTagsAsIds(), contentAlignment = Alignment.TopStart) {
        // The PIN person is resolved against the current people list. If they are no longer
        // listed, the names screen shows instead.
        val pinPerson = pinFor?.let { pf -> people.firstOrNull { it.staffId == pf } }
        // Precedence is working view first, then the PIN screen, then the names picker.
        if (who != null) DeskWorking(dv, who!!, opening, online,
            onSwitch = { scope.launch { sess.back() } },
            onLock = { deskLockNow(scope) })
        else if (pinPerson != null) {
            DeskPinContent(dv, pinPerson, note,
                onSubmit = { withContext(NonCancellable) {
                    sess.enter(it) } },
                onBack = { sess.back() })
        } else DeskNamesContent(dv, people, note, onPick = { id ->
            scope.launch { sess.pick(id) }
        })
    }
    // The approval dialog is drawn over whichever of the three screens is showing.
    asking?.let { a -> DeskApproveDialog(a, sess) }
}

/**
 * Setup entry card. It is hidden for guests, when no shop qualifies, or when the "desktop" feature
 * is off.
 */
@Composable
fun DeskSetupEntry(
    modifier: Modifier = Modifier,
    pinnedKind: String? = null,
    pinnedId: String? = null,
) {
    if (LoginGate.isGuest()) return
    val summary = MyWork.summary.value
    // A pinned kind/id limits the entry to that one shop.
    val shopsAll = deskShops(summary)
    // With no pinned kind, every approved shop is kept. With one, only the shop matching both kind
    // and pinnedId is kept; a pinnedId given without a kind is ignored.
    val shops = shopsAll.filter { (k, id, _) ->
        pinnedKind == null || (k == pinnedKind && id == pinnedId) }
    if (shops.isEmpty() || !Features.on("desktop")) return
    var open by remember { mutableStateOf(false) }
    Card(
        onClick = { open = true }, modifier = modifier.fillMaxWidth()
            .heightIn(min = 56.dp).testTag("desk_setup_entry"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(R.drawable.ic_storefront, null, Modifier.size(22.dp),
                MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Text(DeskText.thisIsShop(), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Text(DeskSetupText.noSetup(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp),
                MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
    // The dialog's dismiss callback closes it by clearing open.
    if (open) DeskSetupDialog(shops, { open = false })
}

/**
 * Working view for the signed-in person: a strip with switch, lock and an optional shift-end
 * button, above either the online work panels or the offline ledger.
 */
@Composable
private fun DeskWorking(
    device: DeskDevice,
    who: DeskWho,
    opening: Boolean,
    online: Boolean,
    onSwitch: () -> Unit,
    onLock: () -> Unit,
) {
    // The strip note is empty for an online session or while one is opening. If the device is
    // online but the session is not, the note is notNow; if the device is offline, it is
    // offlineWork.
    val note = when {
        who.online -> null
        opening -> null
        online -> DeskText.notNow()
        else -> DeskText.offlineWork()
    }
    // Collectors get no own shift-end entry.
    val cashOn = rememberCashOn(device.kind) &&
        who.person.set != "collector"
    // cashOwn controls the shift-end dialog that the strip's own button opens.
    var cashOwn by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().testTag("desk_work"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Passing null for onOwn hides the shift-end button in the strip.
        DeskStrip(who.name, note, onSwitch, onLock,
            onOwn = if (cashOn) ({ cashOwn = true }) else null)
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            // The branches are checked in order: opening, closed or suspended business, pharmacy
            // panel, lab panel, and otherwise the offline ledger.
            when {
            // Session being opened: spinner instead of panels.
            !who.online && opening -> Row(
                Modifier.padding(16.dp).testTag("desk_opening"),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                Text(DeskText.opening(), style = MaterialTheme.typography.bodyMedium)
            }
            // Closed or suspended business: show that instead of the panels.
            who.online && who.me?.let { it.bizStatus == "closed" || it.bizStatus == "suspended" } == true ->
                Column(Modifier.padding(16.dp)) {
                    ErrorText(StaffWords.bizClosed())
                }
            // Only the kind "pharmacy" gets the pharmacy panel; any other kind of online session
            // gets the lab panel.
            who.online && device.kind == "pharmacy" -> Column(Modifier.fillMaxSize()) {
                // An empty Profile is remembered for the panel, and the business comes from
                // deskBiz.
                MyPharmacyPanel(remember { Profile() }, deskBiz(device), null, {}, true)
            }
            who.online -> Column(Modifier.fillMaxSize()) {
                MyLabPanel(remember { Profile() }, deskBiz(device), null, {}, true)
            }
            // Offline → the offline ledger engine.
            else -> DeskOfflineWork()
            }
        }
    }
    // The overlays are emitted after the column, inside DeskScreen's Box, so they draw on top of
    // the working view.
    ReceiptOverlays()
    OfflineOverlays()
    if (cashOwn) {
        // The first callback closes the dialog and then locks the desk; the second only closes it.
        ShiftEndDialog(
            device.kind, device.bizId,
            { cashOwn = false; onLock() }, { cashOwn = false })
    }
}

/** The desk's shop as a work-panel business. */
fun deskBiz(dv: DeskDevice): MyBiz =
    MyBiz(
        "desk", dv.kind, dv.bizName, businessName(dv.kind), businessIcon(dv.kind),
        shopId = dv.bizId,
    )

/**
 * Leading spaces are trimmed first, so "  x y" gives "x".
 */
@Composable
internal fun Initial(s: String) = Box(
    Modifier.size(44.dp).background(MaterialTheme.colorScheme.primaryContainer, CircleShape),
    contentAlignment = Alignment.Center,
) {
    // First letter of the name, "?" when blank.
    Text(s.trim().take(1).ifBlank { "?" },
        color = MaterialTheme.colorScheme.onPrimaryContainer,
        style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

/** Shared PIN entry: dots, status line and keypad; [onDone] gets the check result. */
@Composable
internal fun PinEntry(
    title: String,
    name: String,
    waitUntil: Long,
    onSubmit: suspend (String) -> DeskCheck,
    onBusy: (Boolean) -> Unit = {},
    onDone: (DeskCheck) -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    var pin by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // The remaining wait is derived from waitUntil. While it is above zero, the keypad is disabled
    // and the wait message replaces any error.
    val wait = rememberWaitUntil(waitUntil)
    val cs = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            title, Modifier.testTag("desk_pin_title"),
            style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        // Each typed digit shows as one ● symbol, so three digits give three dots; an empty pin
        // shows the digits hint instead.
        Text(
            if (pin.isEmpty()) DeskText.pinDigits() else "\u25cf".repeat(pin.length),
            Modifier.heightIn(min = 40.dp).testTag("desk_pin_dots"),
            color = if (pin.isEmpty()) cs.onSurfaceVariant else cs.onSurface,
            style = if (pin.isEmpty()) MaterialTheme.typography.bodyMedium
            else MaterialTheme.typography.headlineMedium,
        )
        // The status line shows the busy spinner first, then the wait message, and only then the
        // last error.
        if (busy) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                Text(DeskText.opening(), style = MaterialTheme.typography.bodyMedium)
            }
        } else if (wait > 0L) {
            ErrorText(DeskText.waitSec(wait))
        } else {
            ErrorText(err)
        }

        // submit does nothing while a check runs, while the PIN is invalid, or during a wait, so
        // repeated taps on OK cannot send it twice.
        fun submit() {
            if (busy || !DeskKey.validPin(pin) || wait > 0L) return
            busy = true
            onBusy(true)
            err = null
            // The code is copied and the field is cleared before launching, so the digits do not
            // stay on screen during the check.
            val code = pin
            pin = ""
            scope.launch {
                // The finally block clears busy even if onSubmit throws. In that case the
                // exception propagates, and the error text and onDone are skipped.
                val check = try {
                    onSubmit(code)
                } finally {
                    busy = false
                    onBusy(false)
                }
                // Waits are rounded up to whole seconds by (waitMs + 999) / 1000, so 1500 ms shows
                // as 2 s and 1000 ms as 1 s.
                err = deskCheckError(check, name)
                onDone(check)
            }
        }

        // Digits beyond six are ignored by onDigit. OK is enabled only when DeskKey.validPin
        // accepts the current pin.
        DeskPad(
            enabled = !busy && wait == 0L,
            canOk = DeskKey.validPin(pin),
            onDigit = { c ->
                if (pin.length < 6) {
                    pin += c
                    err = null
                }
            },
            onErase = { pin = pin.dropLast(1) },
            onOk = { submit() },
        )
    }
}

@Composable
fun DeskStrip(
    name: String,
    note: String?,
    onSwitch: () -> Unit,
    onLock: () -> Unit,
    onOwn: (() -> Unit)? = null,
) {
    val cs = MaterialTheme.colorScheme
    Surface(
        Modifier.fillMaxWidth().testTag("desk_strip"),
        color = cs.secondaryContainer,
        contentColor = cs.onSecondaryContainer,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Initial(name)
            Spacer(Modifier.width(8.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                note?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // The shift-end button appears only when a handler is given.
            onOwn?.let { own ->
                TextButton(onClick = own, modifier = Modifier.testTag("desk_strip_own")) {
                    Text(DeskText.shiftEnd())
                }
            }
            TextButton(onClick = onSwitch, modifier = Modifier.testTag("desk_strip_switch")) {
                Text(DeskText.switch_())
            }
            TextButton(onClick = onLock, modifier = Modifier.testTag("desk_strip_lock")) {
                Text(DeskText.lock())
            }
        }
    }
}

/**
 * Counter keypad laid out in rows 1 2 3, 4 5 6, 7 8 9 and then erase, 0 and OK, with 56 dp minimum
 * key heights inside a width of at most 360 dp.
 */
@Composable
fun DeskPad(
    enabled: Boolean,
    canOk: Boolean,
    onDigit: (Char) -> Unit,
    onErase: () -> Unit,
    onOk: () -> Unit,
) {
    Column(
        Modifier.widthIn(max = 360.dp).fillMaxWidth().testTag("desk_pad"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        listOf("123", "456", "789").forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { c ->
                    FilledTonalButton(
                        onClick = { onDigit(c) }, enabled = enabled,
                        modifier = Modifier.weight(1f).heightIn(min = 56.dp).testTag("desk_key_$c"),
                    ) { Text(digit(c), fontSize = 24.sp, fontWeight = FontWeight.SemiBold) }
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(
                onClick = onErase, enabled = enabled,
                modifier = Modifier.weight(1f).heightIn(min = 56.dp).testTag("desk_key_erase"),
            ) { Text(DeskText.erase()) }
            FilledTonalButton(
                onClick = { onDigit('0') }, enabled = enabled,
                modifier = Modifier.weight(1f).heightIn(min = 56.dp).testTag("desk_key_0"),
            ) { Text(digit('0'), fontSize = 24.sp, fontWeight = FontWeight.SemiBold) }
            // OK needs both the pad to be enabled and canOk to be true.
            Button(
                onClick = onOk, enabled = enabled && canOk,
                modifier = Modifier.weight(1f).heightIn(min = 56.dp).testTag("desk_key_ok"),
            ) { Text(DeskText.ok()) }
        }
    }
}

/** A keypad digit, in Bengali numerals when the app language is Bangla. */
private fun digit(c: Char): String =
    if (isBangla() && c in '0'..'9') (c + 2486).toString() else c.toString()

/** Message for a PIN check result; null when it succeeded. */
fun deskCheckError(r: DeskCheck, name: String): String? = when (r) {
    is DeskCheck.Ok -> null
    is DeskCheck.Wrong ->
        if (r.waitMs > 0L) DeskText.waitSec((r.waitMs + 999) / 1000) else DeskText.wrong(r.left)
    is DeskCheck.Wait -> DeskText.waitSec((r.waitMs + 999) / 1000)
    // These three results are singleton cases. Blocked and gone name the person, and broken uses a
    // fixed message.
    DeskCheck.Blocked -> DeskText.blocked(name)
    DeskCheck.Gone -> DeskText.gone(name)
    DeskCheck.Broken -> DeskText.broken()
}

/** Locks the desk; the lock itself runs non-cancellable so leaving the screen can't cut it short. */
fun deskLockNow(scope: CoroutineScope) {
    // The lock is launched in the caller's scope. DeskScreen uses it for the strip's lock button,
    // and DeskWorking calls it again after a shift end through onLock.
    scope.launch {
        withContext(NonCancellable) {
            Desk.session.lock()
        }
    }
}
