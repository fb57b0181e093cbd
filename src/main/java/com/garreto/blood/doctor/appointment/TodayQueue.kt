/*
 * Shows a doctor's queue of today's patients across chambers, keeps it refreshed from the server,
 * and turns row actions into server calls or dialogs. TodayPatientsTab holds the queue, walk-in
 * places, fee receipts, counts and dialog targets in Compose state. A LaunchedEffect refetches all
 * of them every 30 s while the screen is resumed, and starts over whenever `reload` changes, which
 * each successful action does. Row actions go through onOp, which either runs a call through exec
 * under a per-row busy key or opens a dialog, while pick patches one row's fee kind in place. In
 * two-pane mode the list and detail sit side by side; otherwise a selected row replaces the list
 * until Back clears it.
 */
package com.garreto.blood.doctor.appointment

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AskFirstDialog
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.invoice.ChamberFeeDialog
import com.garreto.blood.rx.PatientHistoryFor
import com.garreto.blood.rx.RxWriteFor
import com.garreto.blood.core.ui.ChipFlow
import com.garreto.blood.core.ui.DetailPaneScope
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.packages.PkgOp
import com.garreto.blood.doctor.packages.PkgQueueDialogs
import com.garreto.blood.doctor.packages.rememberPkgQueue
import com.garreto.blood.invoice.FeeChamber
import com.garreto.blood.invoice.InvoiceApi
import com.garreto.blood.invoice.InvoiceFeatures
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.invoice.invOn
import com.garreto.blood.rx.RX_TARGET_SAVER
import com.garreto.blood.rx.RxTarget
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A null doctorUid makes the business id fall back to the logged-in uid and skips loading today's
 * counts. chamberFilter narrows the shown chambers and preselects the walk-in chamber, and
 * packages turns the package queue on.
 */
@Composable
fun TodayPatientsTab(
    doctorUid: String?,
    canWrite: Boolean,
    writeLabel: String,
    canBill: Boolean = canWrite,
    onCount: (Int) -> Unit = {},
    chamberFilter: String? = null,
    onChambers: (List<Pair<String, String>>) -> Unit = {},
    packages: Boolean = false,
    pkgGive: Boolean = false,
    pkgAttach: Boolean = false,
    onBack: (() -> Unit)? = null,
    header: @Composable () -> Unit = {},
) {
    val resumed = rememberResumed()
    val scope = rememberCoroutineScope()
    // State keyed by doctorUid resets when the doctor changes; a null list means not loaded yet,
    // which differs from an empty day.
    var list by remember(doctorUid) { mutableStateOf<List<QueueChamber>?>(null) }
    var places by remember(doctorUid) { mutableStateOf<List<WalkinPlace>>(emptyList()) }
    var showAdd by remember { mutableStateOf(false) }
    var addChamber by remember { mutableStateOf<String?>(null) }
    var feeChambers by remember(doctorUid) { mutableStateOf<List<FeeChamber>>(emptyList()) }
    var reload by remember { mutableIntStateOf(0) }
    var busy by remember { mutableStateOf<String?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Row ids checked in from this screen, added locally only after the check-in call returns.
    var arrived by remember(doctorUid) { mutableStateOf<Set<String>>(emptySet()) }
    // Built by QueueDesks.feeReceipts from today's chamber invoices; it is left unchanged when
    // that fetch fails.
    var receipts by remember(doctorUid) { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Saved with RX_TARGET_SAVER, so an open prescription or history sheet survives recreation.
    var writeTarget by rememberSaveable(stateSaver = RX_TARGET_SAVER) { mutableStateOf<RxTarget?>(null) }
    var historyTarget by rememberSaveable(stateSaver = RX_TARGET_SAVER) { mutableStateOf<RxTarget?>(null) }
    var fee by remember { mutableStateOf<Pair<QueueChamber, QueueRow>?>(null) }
    var counts by remember(doctorUid) { mutableStateOf<TodayCounts?>(null) }
    // Holds a key made by keyOf, i.e. "chamberKey/rowId", saved per doctor.
    var selectedKey by rememberSaveable(doctorUid) { mutableStateOf<String?>(null) }
    var openTag by remember { mutableStateOf<String?>(null) }
    // Pairs a row id with the message from a failed fee-kind change, so the error shows only on
    // that row.
    var feeErr by remember { mutableStateOf<Pair<String, String>?>(null) }
    var removeAsk by remember { mutableStateOf<Pair<QueueChamber, QueueRow>?>(null) }

    val invChamber = invOn(InvoiceFeatures.key("chamber"))
    // Read only so that the polling effect restarts when invoices change.
    val invChanged = InvoiceNav.changed.intValue
    val bizId = doctorUid ?: LoginGate.uid.value
    // The package queue exists only when packages is on, and its callback forces a reload.
    val pq = if (packages) rememberPkgQueue(doctorUid, pkgGive, pkgAttach) { reload++ } else null

    // Polls the day's queue every 30 s while the screen is resumed.
    LaunchedEffect(doctorUid, resumed, reload, invChamber, invChanged) {
        // When the screen pauses the effect ends, and because resumed is a key, resuming starts
        // the loop again.
        if (!resumed) return@LaunchedEffect
        while (true) {
            val day = try {
                Result.success(QueueApi.day(doctorUid))
            } catch (e: Throwable) {
                // Real cancellation is rethrown so leaving or restarting the effect stops the
                // loop, while a timeout counts as an ordinary failure.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            day.onSuccess { d ->
                list = d.chambers
                places = d.places
                errorMsg = null
                onCount(todayWaiting(d.chambers))
                onChambers(d.chambers.map { it.chamberKey to it.label })
                // Shares the fresh chambers through ChamberQueueNow under this doctor's uid.
                ChamberQueueNow.put(doctorUid, d.chambers)
            }.onFailure { e ->
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                errorMsg = e.userText()
            }
            // Receipts are fetched only with the chamber invoice feature on and a non-blank
            // business id.
            if (invChamber && !bizId.isNullOrBlank()) {
                val page = try {
                    Result.success(InvoiceApi.listBiz("chamber", bizId, "today"))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                page.onSuccess { receipts = QueueDesks.feeReceipts(it.items) }
            }
            if (doctorUid != null) {
                val loaded = try {
                    Result.success(TodayCountsApi.load(doctorUid))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                loaded.onSuccess { counts = it }
            }
            // Errors here are swallowed: the package queue exposes its own error, which is shown
            // when errorMsg is null.
            if (pq != null) {
                try {
                    pq.refresh()
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
            // A change to any key cancels this wait, so an action's reload refetches at once
            // rather than after 30 s.
            delay(30_000L)
        }
    }

    // Fee chambers are loaded once per doctor and feature switch; they only prefill the fee
    // dialog.
    LaunchedEffect(doctorUid, invChamber) {
        if (!invChamber) return@LaunchedEffect
        val loaded = try {
            Result.success(InvoiceApi.chambers(doctorUid))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        loaded.onSuccess { feeChambers = it }
    }

    val desk = QueueDesk(
        canWrite,
        writeLabel,
        invChamber,
        arrived,
        QueueDesks.withoutAdvance(receipts, list ?: emptyList()),
        canBill,
        pq?.data,
    )
    val pqBusy = pq?.busy
    val error = errorMsg ?: pq?.error
    // Stays null while loading, so the list can tell loading from an empty result.
    val shown = list?.let { all -> if (chamberFilter != null) all.filter { it.chamberKey == chamberFilter } else all }
    // For example chamber "c1" and row "42" give "c1/42".
    val keyOf: (QueueChamber, QueueRow) -> String = { c, r -> "${c.chamberKey}/${r.id}" }
    // Resolves only among live rows, so after a reload drops the row this turns null and
    // single-pane mode falls back to the list.
    val selected = selectedKey?.let { key ->
        shown?.firstNotNullOfOrNull { c -> QueueRows.live(c).firstOrNull { keyOf(c, it) == key }?.let { c to it } }
    }
    val twoPane = isTwoPane()
    // In two-pane mode the detail shows the selected row, else the current or first waiting one.
    val autoSelected = if (twoPane) {
        selected ?: shown?.firstNotNullOfOrNull { c ->
            (QueueRows.live(c).firstOrNull { QueueRows.isNow(c, it) }
                ?: QueueRows.live(c).firstOrNull { QueueRows.isWaiting(c, it) })?.let { c to it }
        }
    } else {
        null
    }
    // A date of zero or less means unset and falls back to today's UTC midnight.
    val dateOf: (QueueChamber) -> Long = { c -> if (c.date > 0L) c.date else Rules.todayUtcMidnight() }

    // This screen's busy key wins; package busy strings starting with "detach" or "attach" are
    // rewritten into the chamber's package key with the rest appended, e.g. "detach7" becomes the
    // PKG_DETACH key plus "7".
    fun busyIn(c: QueueChamber): String? = busy ?: pqBusy?.let { b ->
        when {
            b.startsWith("detach") -> QueueBusy.key(TodayOp.PKG_DETACH, c, null) + b.removePrefix("detach")
            b.startsWith("attach") -> QueueBusy.key(TodayOp.PKG_ATTACH, c, null) + b.removePrefix("attach")
            else -> b
        }
    }

    // Only one busy key is held, and the last launched call sets it; success bumps reload, failure
    // sets errorMsg, and busy clears either way.
    fun exec(key: String, block: suspend () -> Unit) {
        scope.launch {
            busy = key
            errorMsg = null
            val result = try {
                block()
                Result.success(Unit)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess { reload++ }.onFailure { e ->
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                errorMsg = e.userText()
            }
            busy = null
        }
    }

    fun onOp(op: TodayOp, c: QueueChamber, r: QueueRow?) {
        val key = QueueBusy.key(op, c, r)
        when (op) {
            TodayOp.START -> exec(key) { QueueApi.control(doctorUid, c, "start") }
            TodayOp.PAUSE -> exec(key) { QueueApi.control(doctorUid, c, "pause") }
            TodayOp.RESUME -> exec(key) { QueueApi.control(doctorUid, c, "resume") }
            TodayOp.NEXT -> exec(key) { QueueApi.control(doctorUid, c, "next") }
            // Ops that need a row do nothing when r is null.
            TodayOp.SET -> if (r != null) exec(key) { QueueApi.control(doctorUid, c, "set", r.id) }
            TodayOp.OK -> if (r != null) exec(key) { QueueApi.reply(r.id, "ok") }
            TodayOp.LATER -> if (r != null) exec(key) { QueueApi.reply(r.id, "later") }
            // WRITE, HISTORY and FEE only open a sheet or dialog; the call happens inside it.
            TodayOp.WRITE -> if (r != null) writeTarget = RxTarget(r.id, name = r.name)
            TodayOp.HISTORY -> if (r != null) historyTarget = RxTarget(r.id, name = r.name)
            TodayOp.FEE -> if (r != null) fee = c to r
            TodayOp.NOSHOW -> if (r != null) exec(key) { QueueApi.noShow(doctorUid, r.id) }
            // Removal is confirmed first in the dialog below, with any old error cleared.
            TodayOp.REMOVE -> if (r != null) {
                errorMsg = null
                removeAsk = c to r
            }
            TodayOp.CONFIRM -> if (r != null) exec(key) { QueueApi.confirm(doctorUid, r.id) }
            // Opens the invoice only when the desk has a receipt for this row.
            TodayOp.RECEIPT -> if (r != null) desk.receiptOf(r)?.let { InvoiceNav.openId(it) }
            TodayOp.ARRIVED -> if (r != null) exec(key) {
                InvoiceApi.checkin(r.id, doctorUid)
                arrived = arrived + r.id
            }
            // Package ops go to the package queue and are ignored when packages is off.
            TodayOp.PKG_GIVE -> if (r != null && pq != null) pq.onOp(PkgOp.GIVE, c, r)
            TodayOp.PKG_ATTACH -> if (r != null && pq != null) pq.onOp(PkgOp.ATTACH, c, r)
            TodayOp.PKG_DETACH -> if (r != null && pq != null) pq.onOp(PkgOp.DETACH, c, r)
        }
    }

    // Changes a row's fee kind under the busy key "kind:" plus the row id; on success it patches
    // that row in place with no reload, keeping the old fee kind if the answer has none, and
    // closes the open tag.
    fun pick(c: QueueChamber, r: QueueRow, kind: String) {
        scope.launch {
            busy = "kind:" + r.id
            feeErr = null
            val result = try {
                Result.success(QueueApi.feeKind(doctorUid, r, kind))
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess { answer ->
                list = list?.map { chamber ->
                    if (chamber.chamberKey == c.chamberKey) {
                        chamber.copy(rows = chamber.rows.map { row ->
                            if (row.id == r.id) {
                                row.copy(
                                    feeKind = answer.feeKind ?: row.feeKind,
                                    feeKindSet = answer.feeKindSet,
                                    fee = answer.fee,
                                    lastSeen = answer.lastSeen,
                                )
                            } else {
                                row
                            }
                        })
                    } else {
                        chamber
                    }
                }
                openTag = null
            }.onFailure { e ->
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                feeErr = r.id to e.userText()
            }
            busy = null
        }
    }

    // Renders one row's detail, used both as the right pane and as the single-pane screen.
    val detail: @Composable (QueueChamber, QueueRow) -> Unit = { c, r ->
        TodayRowDetail(
            desk = desk,
            chamber = c,
            row = r,
            date = dateOf(c),
            busy = busyIn(c),
            openTag = openTag,
            feeErr = feeErr,
            onOpenTag = { openTag = it },
            onKind = { kind -> pick(c, r, kind) },
            onOp = { op -> onOp(op, c, r) },
        )
    }

    val queue: @Composable () -> Unit = {
        TodayQueueList(
            header = header,
            chambers = shown,
            error = error,
            counts = counts,
            desk = desk,
            selectedKey = if (twoPane) selectedKey ?: autoSelected?.let { (c, r) -> keyOf(c, r) } else null,
            keyOf = keyOf,
            busyOf = { c -> busyIn(c) },
            onRetry = {
                errorMsg = null
                reload++
            },
            onAddWalkin = if (places.isEmpty()) null else { key ->
                addChamber = key
                showAdd = true
            },
            onSelect = { c, r -> selectedKey = keyOf(c, r) },
            onOp = { op, c, r -> onOp(op, c, r) },
            onKind = { c, r, kind -> pick(c, r, kind) },
        )
    }

    DetailPaneScope {
        if (twoPane) {
            Row(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f)) { queue() }
                // The detail pane stays empty when no row is selected and none is waiting or
                // current.
                Box(Modifier.weight(1f)) { autoSelected?.let { (c, r) -> detail(c, r) } }
            }
        } else if (selected != null) {
            // Back first clears the selection, returning to the list.
            BackHandler { selectedKey = null }
            detail(selected.first, selected.second)
        } else {
            // From the list, Back goes to onBack only when the caller gives one.
            if (onBack != null) BackHandler { onBack() }
            queue()
        }

        writeTarget?.let { target ->
            RxWriteFor(target) {
                writeTarget = null
                reload++
            }
        }
        historyTarget?.let { target ->
            PatientHistoryFor(target, canWrite) { historyTarget = null }
        }
        fee?.let { (c, r) ->
            // Only a chamber with a set fee prefills the amount; Latin and Bengali digits are kept.
            val prefill = feeChambers.firstOrNull { it.chamberKey == c.chamberKey && !it.noFee }?.fee
                ?.filter { it.isDigit() || it in '০'..'৯' }.orEmpty()
            // Only "again" counts as a follow-up; any other kind, null included, is billed as new.
            // A walk-in has no patient id, so its row id goes as completeId.
            ChamberFeeDialog(if (r.walkin) null else r.id, r.name, c.chamberKey, c.date, doctorUid, prefill,
                completeId = if (r.walkin) r.id else null, advance = if (r.walkin) 0.0 else r.advance,
                feeKind = if (r.feeKind == "again") "followup" else "new", amount = if (r.feeKind == null) null else r.fee,
                onDone = {
                    fee = null
                    reload++
                })
        }
        // Walk-ins are cancelled through the queue API and appointments through
        // Appointments.update; on failure the dialog stays open showing errorMsg, and on success
        // it closes and reloads.
        removeAsk?.let { (c, r) ->
            AskFirstDialog(TodayText.removeAsk(r.name.ifBlank { deleted() }), TodayText.removeWalkin(), TodayText.keep(),
                busy != null, errorMsg, "today_remove", {
                scope.launch {
                    busy = QueueBusy.key(TodayOp.REMOVE, c, r)
                    errorMsg = null
                    try {
                        if (r.walkin) QueueApi.walkinCancel(doctorUid, r.id) else Appointments.update(r.id, "cancel", doctorUid = doctorUid)
                        removeAsk = null
                        reload++
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        errorMsg = e.userText()
                    }
                    busy = null
                }
            }, { removeAsk = null })
        }
        // The package sheets of the queue: give a package, or pick which one a row uses.
        pq?.let { PkgQueueDialogs(it, null) }
        // The chamber is the one the add came from, or else chamberFilter; the dialog closes only
        // after walkinAdd returns.
        if (showAdd) {
            WalkinAddDialog(places, addChamber ?: chamberFilter, { showAdd = false }) { name, phone, key ->
                QueueApi.walkinAdd(doctorUid, key, name, phone)
                showAdd = false
                reload++
            }
        }
    }
}

/**
 * Collects a walk-in's name and phone and a chamber, which starts as current when it is among
 * places, else the first place, else "". Its state is remembered without keys, so it is set once
 * each time the dialog appears. The save button passes key, name and phone, which are reordered
 * into onAdd's name, phone and key order. While busy, outside dismissal is ignored and Cancel is
 * disabled.
 */
@Composable
private fun WalkinAddDialog(
    places: List<WalkinPlace>,
    current: String?,
    onDismiss: () -> Unit,
    onAdd: suspend (String, String, String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val chamberKey = remember {
        mutableStateOf((places.firstOrNull { it.chamberKey == current } ?: places.firstOrNull())?.chamberKey ?: "")
    }
    val busy = remember { mutableStateOf(false) }
    val saveError = remember { mutableStateOf<String?>(null) }
    FormDialog(TodayText.addWalkin(), { if (!busy.value) onDismiss() },
        { WalkinAddDialogFieldsContent(places, name, phone, chamberKey, saveError)() },
        { WalkinAddSaveButton(scope, { key, n, p -> onAdd(n, p, key) }, busy, name, chamberKey, saveError, phone)() },
        { TextButton(onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) } })
}

/**
 * Per chamber it takes the server's waiting count when present, else counts rows in "waiting" or
 * "later" but not the current serial of a started queue; e.g. serials 1 waiting, 2 later and 3
 * done with current 1 started give 1.
 */
fun todayWaiting(list: List<QueueChamber>) = list.sumOf { it.waiting ?: it.rows.count { row -> row.state in setOf("waiting", "later") && !(it.queue.started && row.serial == it.queue.current) } }
