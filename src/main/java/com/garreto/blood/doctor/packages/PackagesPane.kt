/*
 * Compose UI for a doctor's package sales: a pane loads running or ended sales, shows them as a
 * list beside a detail view, and lets the doctor attach visits to a sale or pay what is due.
 * PackagesPane fetches the list through PkgApi and fetches again whenever its own reload counter,
 * PkgNav.changed or InvoiceNav.changed changes. PackagesListDetail shows either an empty message
 * or WorkListDetail, drawing CompactCard rows in two-pane layout and SaleCard rows otherwise.
 * PackageDetail fetches the full sale and opens AttachDialog, whose success bumps reload counters
 * so the detail and the list both refresh. All three loaders turn failures into a user-facing
 * error string but rethrow real cancellation.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.appointment.QueueApi
import com.garreto.blood.invoice.Invoice
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.invoice.PayDueDialog
import com.garreto.blood.work.LocalWorkKey
import com.garreto.blood.work.WorkListDetail
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/**
 * Shows a form dialog listing visits that can be attached to sale s. The rows come from
 * AttachRules.rows, fed with the doctor's appointments, today's open walk-ins and the visit ids
 * already claimed by running sales. While busy holds a value, dismissing the dialog is ignored.
 */
@Composable
fun AttachDialog(s: PkgSale, doctorUid: String?, allRunning: List<PkgSale>, onDismiss: () -> Unit, onDone: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null means the rows have not loaded yet.
    val rows = remember { mutableStateOf<List<AttachRow>?>(null) }
    val loadError = remember { mutableStateOf<String?>(null) }
    // Non-null while an attach action is in progress.
    val busy = remember { mutableStateOf<String?>(null) }
    val actionError = remember { mutableStateOf<String?>(null) }
    // Incrementing this restarts the LaunchedEffect below, which reloads the rows.
    val reload = remember { mutableIntStateOf(0) }
    LaunchedEffect(reload.intValue) {
        val result: Result<List<AttachRow>> = try {
            // Visits already covered by a running package
            val taken = (allRunning + s).flatMap { it.visitIds }.toSet()
            val today = PkgLogic.todayMs()
            val patientKey = s.patient?.key
            // With no patient key, or a blank one, no appointments are fetched, so only walk-ins
            // can be offered.
            val appointments = if (patientKey == null || patientKey.isBlank()) emptyList() else Appointments.list(doctorUid)
            // A walk-in is kept only if it is not cancelled, not done and has no fee invoice. Each
            // one becomes (id, name, (day, serial)); a chamber date of 0 or less falls back to
            // today, so date 0 gives todayMs().
            val walkins = QueueApi.day(doctorUid).chambers.flatMap { chamber ->
                chamber.rows
                    .filter { it.walkin && it.state != "cancelled" && it.state != "done" && it.feeInvoiceId == null }
                    .map { Triple(it.id, it.name, Pair(if (chamber.date > 0L) chamber.date else today, it.serial)) }
            }
            Result.success(AttachRules.rows(s, appointments, walkins, taken, today))
        } catch (e: Throwable) {
            // Real cancellation propagates; timeouts are reported like any other failure
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A failure sets only the error; rows from an earlier successful load stay on screen.
        result.onSuccess { rows.value = it; loadError.value = null }
            .onFailure { loadError.value = userText(it) }
    }
    FormDialog(
        PkgText.attachTitle(),
        { if (busy.value == null) onDismiss() },
        { PackagesPaneKtAttachDialog3(rows, loadError, reload, scope, doctorUid, s, context, onDone, busy, actionError)() },
        {},
        {},
    )
}

/**
 * Lays out one sale's detail, as a PkgCard in two-pane layout or a plain column otherwise.
 * Releasing is allowed only when the caller's running flag is set, the sale itself is running and
 * s.free is above 0. Setting due opens PayDueDialog for that invoice.
 */
@Composable
internal fun PackageDetailBody(s: PkgSale, local: Boolean, running: Boolean,
                               complete: Boolean = true, onAdd: () -> Unit, onPaid: () -> Unit,
                               error: String? = null, onRetry: () -> Unit = {}) {
    val twoPane = isTwoPane()
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    val due = remember { mutableStateOf<Invoice?>(null) }
    val dueError = remember { mutableStateOf<String?>(null) }
    val canRelease = running && s.running && s.free > 0
    val body: @Composable ColumnScope.() -> Unit = { PackageDetailBodyLambda(
        twoPane,
        canRelease,
        onAdd,
        s,
        cs,
        complete,
        error,
        onRetry,
        scope,
        dueError,
        due,
        local
    )(this) }
    if (twoPane) PkgCard(Modifier.testTag("pkg_detail"), false, false, 22, 18, body)
    else Column(Modifier.fillMaxWidth().testTag("pkg_detail"), verticalArrangement = Arrangement.spacedBy(16.dp)) { body() }
    // After a payment the dialog closes and InvoiceNav.changed is bumped; PackagesPane keys its
    // load on that counter, so the list refetches as well as whatever onPaid reloads.
    due.value?.let { inv -> PayDueDialog(inv, { due.value = null }) {
        due.value = null; InvoiceNav.changed.intValue += 1; onPaid()
    } }
}

/**
 * Shows s0 at once, then swaps in the full sale from PkgApi.get once it arrives. Both state
 * holders are keyed on s0.id, so choosing another sale clears the old result. The effect is also
 * keyed on s0, so a new summary object for the same id triggers a refetch.
 */
@Composable
fun PackageDetail(s0: PkgSale, doctorUid: String?, local: Boolean, running: Boolean,
                  allRunning: List<PkgSale>, onChanged: () -> Unit) {
    val fullLoaded = remember(s0.id) { mutableStateOf<PkgSale?>(null) }
    val loadError = remember(s0.id) { mutableStateOf<String?>(null) }
    val reload = remember { mutableIntStateOf(0) }
    LaunchedEffect(s0.id, reload.intValue, s0) {
        val result: Result<PkgSale> = try {
            Result.success(PkgApi.get(doctorUid, s0.id))
        } catch (e: Throwable) {
            // Real cancellation propagates; timeouts are reported like any other failure
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { fullLoaded.value = it; loadError.value = null }
            .onFailure { loadError.value = userText(it) }
    }
    val showAdd = remember { mutableStateOf(false) }
    // complete is false until the full sale has loaded.
    PackageDetailBody(fullLoaded.value ?: s0, local, running, fullLoaded.value != null,
        onAdd = { showAdd.value = true },
        onPaid = { reload.intValue += 1; onChanged() },
        error = loadError.value.takeIf { fullLoaded.value == null },
        onRetry = { reload.intValue += 1 })
    // The dialog gets the fullest copy available, so its taken-visit check uses the loaded visit
    // ids when it has them.
    if (showAdd.value) AttachDialog(fullLoaded.value ?: s0, doctorUid, allRunning,
        onDismiss = { showAdd.value = false },
        onDone = { showAdd.value = false; reload.intValue += 1; onChanged() })
}

/**
 * Puts the label on the left, taking the spare width, and the value on the right. strong switches
 * both to bold brown bodyLarge text.
 */
@Composable
internal fun MoneyRow(label: String, value: String, strong: Boolean = false) {
    val color = if (strong) PkgColors.brown() else MaterialTheme.colorScheme.onSurface
    val style = if (strong) MaterialTheme.typography.bodyLarge else MaterialTheme.typography.bodyMedium
    Row(Modifier.fillMaxWidth().heightIn(min = 32.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = color, fontWeight = if (strong) FontWeight.Bold else null, style = style)
        Text(value, color = color, fontWeight = if (strong) FontWeight.Bold else null, style = style)
    }
}

/**
 * Full-width card for single-pane layout. Running sales show the count left and include booked
 * sessions in the bar; ended sales show a status word instead.
 */
@Composable
fun SaleCard(s: PkgSale, running: Boolean, onClick: () -> Unit) {
    val c = MaterialTheme.colorScheme
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth().testTag("pkg_card"),
        shape = RoundedCornerShape(14.dp),
        color = c.surfaceContainerLowest,
        border = BorderStroke(1.dp, c.surfaceVariant)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                    Text(s.patient?.name ?: "", fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium)
                    Muted(s.name)
                }
                if (running) Text(PkgText.left(s.left), fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium.copy(fontSize = 17.sp))
                else Text(PkgLogic.statusWord(s.status), color = c.onSurfaceVariant, fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium)
            }
            // Booked sessions are passed as 0 when not running, so an ended sale's bar shows only
            // used sessions.
            SessionBar(PkgLogic.segments(s.sessions, s.used, if (running) s.booked else 0))
            Muted(if (running) PkgLogic.cardLine(s) else PkgLogic.endedLine(s), Modifier.testTag("pkg_card_line"))
            if (running) for (k in PkgLogic.cardKeys(s)) KeyText(k, Modifier.testTag("pkg_card_key"))
        }
    }
}

/**
 * Dense row for two-pane layout; the chosen row gets a primary border and fill. compactSub returns
 * the subtitle and a flag that turns it brown and semi-bold.
 */
@Composable
fun CompactCard(s: PkgSale, chosen: Boolean, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    val (sub, soon) = PkgLogic.compactSub(s)
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth().heightIn(min = 64.dp)
        .testTag(if (chosen) "pkg_compact_chosen" else "pkg_compact"),
        shape = RoundedCornerShape(14.dp),
        color = if (chosen) cs.primaryContainer else cs.surfaceContainerLowest,
        border = BorderStroke(1.dp, if (chosen) cs.primary else cs.surfaceVariant)) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                androidx.compose.material3.Text(s.patient?.name ?: "", style = androidx.compose.material3.MaterialTheme.typography.titleMedium,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (soon) Muted(sub, color = PkgColors.brown(), weight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                else Muted(sub)
            }
            // This uses the sale's own running flag, whereas SaleCard uses the pane's flag.
            androidx.compose.material3.Text(if (s.running) PkgText.left(s.left) else PkgLogic.statusWord(s.status),
                style = androidx.compose.material3.MaterialTheme.typography.titleMedium, fontWeight = androidx.compose.ui.text.font.FontWeight.Bold)
        }
    }
}

/**
 * uiFilter "done" selects ended sales; any other value, null included, selects running ones. data
 * is keyed on the tab, so switching tabs drops the old list, while error is not keyed and carries
 * over until the next load ends.
 */
@Composable
internal fun PackagesPane(doctorUid: String?, local: Boolean, uiFilter: String?) {
    val running = uiFilter != "done"
    val key = if (running) "running" else "ended"
    val data = remember(key) { mutableStateOf<PkgList?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val reload = remember { mutableIntStateOf(0) }
    // Reading these counters here and using them as effect keys makes the list refetch whenever
    // any screen bumps them.
    val changed = PkgNav.changed.intValue
    val invChanged = InvoiceNav.changed.intValue
    LaunchedEffect(key, reload.intValue, changed, invChanged) {
        val result: Result<PkgList> = try {
            Result.success(PkgApi.list(doctorUid, key))
        } catch (e: Throwable) {
            // Real cancellation propagates; timeouts are reported like any other failure
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { data.value = it; error.value = null }
            .onFailure { error.value = userText(it) }
    }
    val workId = LocalWorkKey.current.id
    // Remembered without a key, so only the work key present on first composition decides which
    // sale opens first.
    val openId = remember { mutableStateOf(workId) }
    PackagesListDetail(data.value, error.value, running, openId.value,
        { openId.value = it },
        { reload.intValue += 1 }) { sale ->
        PackageDetail(sale, doctorUid, local, running, data.value?.items ?: emptyList(),
            onChanged = { reload.intValue += 1 })
    }
}

/**
 * Chooses between an empty-state message and the list-detail layout.
 */
@Composable
fun PackagesListDetail(
    list: PkgList?,
    error: String?,
    running: Boolean,
    reopenId: String?,
    onSelect: (String?) -> Unit,
    onRetry: () -> Unit,
    detail: @Composable ColumnScope.(PkgSale) -> Unit,
) {
    val twoPane = isTwoPane()
    val loaded = list != null
    val items = list?.items.orEmpty()
    // A loaded but empty list returns early, so no toolbar, retry or detail is shown; an error can
    // only surface while the list is null or has items.
    if (loaded && items.isEmpty()) {
        Column(Modifier.fillMaxSize().padding(16.dp).testTag("pkg_empty"), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            androidx.compose.material3.Text(
                if (running) PkgText.emptyRunning() else PkgText.emptyEnded(),
                style = androidx.compose.material3.MaterialTheme.typography.bodyLarge,
                fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
            )
            if (running) Muted(PkgText.emptyRunningText())
        }
        return
    }
    val emptyText = if (running) PkgText.emptyRunning() else PkgText.emptyEnded()
    WorkListDetail(
        if (loaded) items else null,
        { it.id },
        reopenId,
        onSelect,
        { it.patient?.name ?: "" },
        emptyText,
        error = error,
        onRetry = onRetry,
        toolbar = {
            list?.let { l ->
                val summary = if (!running) PkgText.endedCount(l.ended)
                    else if (l.endingSoon > 0) PkgText.running(l.running, l.endingSoon)
                    else PkgText.runningOnly(l.running)
                Row(Modifier.fillMaxWidth().testTag("pkg_top"), verticalAlignment = Alignment.CenterVertically) {
                    Muted(summary, Modifier.weight(1f))
                    // The bar legend appears only for running sales in single-pane layout, where
                    // SaleCard draws the session bars.
                    if (running && !twoPane) BarLegend()
                }
            }
        },
        row = { sale, chosen, pick ->
            if (twoPane) CompactCard(sale, chosen, pick)
            else SaleCard(sale, running, pick)
        },
        detail = detail,
    )
}
