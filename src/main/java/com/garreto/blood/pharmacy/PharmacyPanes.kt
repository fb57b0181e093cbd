/*
 * Renders the pharmacy home's cards and panes: a missed-orders card, an online-settings card, a
 * directory QR card, a medicine-search heading, a stage-tabbed order list, a sell toolbar that
 * opens prescriptions by typed or scanned code, and a closed-orders card. The order pane and the
 * sell tools follow one pattern. A coroutine calls RxNet.pharmacyOpen with an order code and turns
 * any failure other than a plain cancellation into a user message. On success it stores the
 * prescription so a DispenseDialog shows. The dialog callbacks clear that local state and then
 * call the caller's onChanged so it can reload the data.
 */
package com.garreto.blood.pharmacy

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.DetailPaneScope
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceFeatures
import com.garreto.blood.invoice.invOn
import com.garreto.blood.rx.DispenseDialog
import com.garreto.blood.rx.MissedDialog
import com.garreto.blood.rx.OnlineSettingsDialog
import com.garreto.blood.rx.PharmOrder
import com.garreto.blood.rx.PharmRx
import com.garreto.blood.rx.PharmacyHome
import com.garreto.blood.rx.PhotoOrderPanel
import com.garreto.blood.rx.RxNet
import com.garreto.blood.work.OpenByCodeButton
import com.garreto.blood.work.RxCodeDialog
import com.garreto.blood.work.RxCodeScan
import com.garreto.blood.work.SegList
import com.garreto.blood.work.WorkQueue
import com.garreto.blood.work.WorkSegs
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Missed-orders card: a tap opens the missed-order dialog; closing it reports
 * back through [onChanged].
 */
@Composable
fun PharmacyMissedCard(
    h: PharmacyHome,
    onChanged: (String?) -> Unit,
) {
    // Held with plain remember, so an open dialog is not restored after recreation, unlike the
    // saved stage tab in the orders pane.
    var show by remember { mutableStateOf(false) }
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
    ) {
        TextButton(onClick = { show = true }, modifier = Modifier.fillMaxWidth()) {
            Text(tr("⚠ Missed orders — tap to respond", "⚠ মিসড অর্ডার — জবাব দিতে ট্যাপ করুন"))
        }
    }
    // Dismissal always reports null, so the caller learns the dialog closed but gets no message to
    // show.
    if (show) MissedDialog(h.missed, onDismiss = { show = false; onChanged(null) })
}

/** The pharmacy's online part; the settings open in a dialog. */
@Composable
fun PharmacyOnlineCard(
    h: PharmacyHome,
    onChanged: (String) -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    var editing by remember { mutableStateOf(false) }
    Card(
        modifier = Modifier.testTag("pharm_online_part"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(tr("Workflow + online part", "ওয়ার্কফ্লো + অনলাইন অংশ"), fontWeight = FontWeight.Bold)
            Text(tr("Online orders and delivery settings", "অনলাইন অর্ডার ও ডেলিভারি সেটিংস"), style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            TextButton(onClick = { editing = true }) { Text(tr("Settings", "সেটিংস")) }
        }
    }
    if (editing) {
        // The second lambda only closes the dialog. The third also hands the caller a localized
        // saved message.
        OnlineSettingsDialog(
            h,
            { editing = false },
            {
                editing = false
                onChanged(tr("Saved", "\u09b8\u09c7\u09ad \u09b9\u09af\u09bc\u09c7\u099b\u09c7"))
            },
        )
    }
}

/** Online-order directory QR. */
@Composable
fun PharmacyQrCard(h: PharmacyHome) {
    val cs = MaterialTheme.colorScheme
    val ctx = LocalContext.current
    Card(colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        // The content function returns a composable lambda, which is invoked at once inside the
        // card.
        PharmacyQrCardContent(ctx, h, cs)()
    }
}

/**
 * Shows only a bold heading inside a card, with no input or action.
 */
@Composable
fun PharmacyFindCard() {
    Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)) {
        Column(Modifier.padding(16.dp)) {
            Text(tr("Find a medicine", "ওষুধ খুঁজুন"), fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Wraps the pane with an empty list header and the default stage, mode, stage list and focus. Note
 * that the pane takes onChanged before emptyText.
 */
@Composable
fun PharmacyOrdersTab(
    data: SegList<PharmOrder>?,
    loadError: String?,
    seg: String,
    onSeg: (String) -> Unit,
    emptyText: String? = null,
    onChanged: () -> Unit,
) {
    PharmacyOrdersPane(data, loadError, seg, onSeg, {}, onChanged, emptyText)
}

/**
 * Filters orders by mode and work stage, shows stage tabs with counts, and opens an order either
 * as a photo panel or as a prescription fetched by code. When fixedStage is set, it pins the stage
 * and hides the tabs. When focusId is set, it selects its order's tab once the data arrive.
 */
@Composable
internal fun PharmacyOrdersPane(
    data: SegList<PharmOrder>?,
    loadError: String?,
    seg: String,
    onSeg: (String) -> Unit,
    listTop: @Composable () -> Unit,
    onChanged: () -> Unit,
    emptyText: String? = null,
    fixedStage: String? = null,
    mode: String? = null,
    stages: List<String> = WorkSegs.STAGES,
    focusId: String? = null,
) {
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    // rememberSaveable keeps the chosen tab across recreation. The seg value only picks the first
    // tab: "active" starts on "progress", and anything else starts on "new". A later change of seg
    // does not reset it.
    var stage by rememberSaveable { mutableStateOf(if (seg == "active") "progress" else "new") }
    // Jump to the stage of the order asked to be focused, once the data is there.
    LaunchedEffect(focusId, data != null) {
        if (focusId != null) {
            val o = data?.items?.firstOrNull { it.id == focusId }
            if (o != null) {
                // A status with no pharmacy stage counts as cancelled. The tab changes only if
                // that stage is one of the shown stages.
                val s = WorkSegs.pharmStage(o.status) ?: "cancelled"
                if (s in stages) stage = s
            }
        }
    }
    var opening by remember { mutableStateOf(false) }
    var opened by remember { mutableStateOf<PharmRx?>(null) }
    var openedOrder by remember { mutableStateOf<PharmOrder?>(null) }
    var photoOrder by remember { mutableStateOf<PharmOrder?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }

    // Photo orders open as a photo; the rest fetch the prescription by code.
    fun open(o: PharmOrder) {
        if (o.photo) {
            photoOrder = o
            return
        }
        // Recorded before the fetch so the dispense dialog can later be matched to the order the
        // user tapped.
        openedOrder = o
        scope.launch {
            opening = true
            errorMsg = null
            val result = try {
                Result.success(RxNet.pharmacyOpen(o.code))
            } catch (e: Throwable) {
                // A normal cancellation is rethrown so the coroutine ends with the composable.
                // TimeoutCancellationException is also a CancellationException, so it is excluded
                // here and shown as an error instead.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess { opened = it }
            result.exceptionOrNull()?.let { errorMsg = it.userText() }
            // Reset after success and failure alike, which re-enables every Open button.
            opening = false
        }
    }

    // Statuses sent, ready, accepted and out are drawn in the primary colour. While any fetch
    // runs, Open is disabled on every card, so only one card fetch runs at a time.
    val orderCard: @Composable (PharmOrder) -> Unit = { o ->
        val online = o.mode == "online"
        val live = setOf("sent", "ready", "accepted", "out").contains(o.status)
        Card(
            modifier = Modifier.testTag("order_card"),
            colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
        ) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(o.code, fontWeight = FontWeight.Bold)
                    Text(o.status, color = if (live) cs.primary else cs.onSurfaceVariant)
                }
                if (online) Text(tr("Online", "অনলাইন"), style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
                TextButton(onClick = { open(o) }, enabled = !opening) { Text(tr("Open", "খুলুন")) }
            }
        }
    }
    // The order of precedence is fixedStage, then the saved tab if it is still in stages, then the
    // first stage. For example, a saved "progress" with stages ["new", "cancelled"] shows "new".
    val shownStage = fixedStage ?: stage.takeIf { it in stages } ?: stages.first()
    // The cancelled stage shows the cancelled-status card under the same mode filter, in place of
    // the row list.
    val closedPane: @Composable () -> Unit = {
        Column(Modifier.padding(horizontal = 16.dp)) {
            PharmacyClosedOrders(data, loadError, WorkSegs.CANCELLED, mode)
        }
    }
    // A null mode keeps every order. "online" keeps only online orders. Any other value keeps only
    // orders whose mode is not "online".
    val modeOk: (PharmOrder) -> Boolean = remember(mode) {
        { o -> mode == null || (mode == "online") == (o.mode == "online") }
    }
    // This stays null while data is null, which drives the spinner. Rows are sorted newest first
    // by createdAt.
    val rows = data?.items
        ?.filter { modeOk(it) && WorkSegs.pharmStage(it.status) == shownStage }
        ?.sortedByDescending { it.createdAt }
    val stageTabs: @Composable () -> Unit = {
        if (fixedStage == null) {
            // The index is clamped to zero so a stage missing from the list cannot pass -1.
            ScrollableTabRow(selectedTabIndex = stages.indexOf(shownStage).coerceAtLeast(0)) {
                stages.forEach { s ->
                    val count = data?.items?.count { modeOk(it) && WorkSegs.pharmStage(it.status) == s } ?: 0
                    Tab(selected = s == shownStage, onClick = { stage = s }, text = { Text(if (count > 0) "$s ($count)" else s) })
                }
            }
        }
    }
    DetailPaneScope {
        Column(Modifier.fillMaxWidth()) {
            listTop()
            stageTabs()
            errorMsg?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp)) }
            notice?.let { Text(it, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(horizontal = 16.dp)) }
            when {
                loadError != null -> Text(loadError, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
                shownStage == "cancelled" -> closedPane()
                rows == null -> CircularProgressIndicator(Modifier.padding(16.dp))
                rows.isEmpty() -> Text(emptyText ?: tr("No orders here", "এখানে কোনো অর্ডার নেই"), modifier = Modifier.padding(16.dp))
                else -> Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    rows.forEach { orderCard(it) }
                }
            }
        }
        // The first callback closes the dialog with a dispensed notice, the second only closes it,
        // and the third notes the order was already done. All three call onChanged. The tapped
        // order is passed only when its code matches the fetched prescription.
        opened?.let { rx ->
            DispenseDialog(rx, {
                opened = null
                openedOrder = null
                notice = tr("Dispensed", "দেওয়া হয়েছে")
                onChanged()
            }, openedOrder?.takeIf { it.code == rx.code }, {
                opened = null
                openedOrder = null
                onChanged()
            }, {
                opened = null
                openedOrder = null
                notice = tr("Already done — please check", "আগেই হয়ে গেছে, দেখে নিন")
                onChanged()
            })
        }
        photoOrder?.let { o ->
            PhotoOrderPanel(o, { photoOrder = null; onChanged() }) {
                photoOrder = null
                notice = tr("Already done — please check", "আগেই হয়ে গেছে, দেখে নিন")
                onChanged()
            }
        }
    }
}

/**
 * Opens a prescription for dispensing from a code typed into a dialog or read by the scanner. It
 * has no order list of its own.
 */
@Composable
fun PharmacySellTools(onChanged: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var codeOpen by remember { mutableStateOf(false) }
    var opening by remember { mutableStateOf(false) }
    var codeErr by remember { mutableStateOf<String?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var opened by remember { mutableStateOf<PharmRx?>(null) }

    // Errors from the code dialog stay in the dialog; scan errors show below the tools.
    fun open(c: String, fromDialog: Boolean) {
        scope.launch {
            opening = true
            codeErr = null
            errorMsg = null
            val result = try {
                Result.success(RxNet.pharmacyOpen(c))
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess {
                opened = it
                // A successful open also closes the code dialog, even when the code came from the
                // scanner.
                codeOpen = false
            }
            result.exceptionOrNull()?.let { e ->
                val msg = e.userText()
                // A failed open shows its message in the code dialog when it came from there, and
                // below the tools when it came from a scan.
                if (fromDialog) codeErr = msg else errorMsg = msg
            }
            opening = false
        }
    }

    Column(Modifier.fillMaxWidth().testTag("sell_tools"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) {
                // Clears the previous dialog error before showing the dialog again.
                OpenByCodeButton({ codeErr = null; codeOpen = true })
            }
            IconButton(
                onClick = {
                    errorMsg = null
                    RxCodeScan.scan(context, { c -> open(c, false) }, { errorMsg = it })
                },
                modifier = Modifier.testTag("scan_qr"),
                enabled = !opening,
            ) { Text("≡", fontWeight = FontWeight.Bold) }
        }
        ErrorText(errorMsg)
    }
    if (codeOpen) {
        // The dialog receives the busy flag and its own error message. Submitting calls open with
        // fromDialog true.
        RxCodeDialog(
            tr("Enter the code under the prescription's QR, or scan the QR.", "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8\u09c7\u09b0 QR-\u098f\u09b0 \u09a8\u09bf\u099a\u09c7\u09b0 \u0995\u09cb\u09a1 \u09a6\u09bf\u09a8, \u0985\u09a5\u09ac\u09be QR \u09b8\u09cd\u0995\u09cd\u09af\u09be\u09a8 \u0995\u09b0\u09c1\u09a8\u0964"),
            opening,
            codeErr,
            { c -> open(c, true) },
            { codeOpen = false },
        )
    }
    // This dialog gets only one callback, which closes it and asks the caller to reload.
    opened?.let { rx ->
        DispenseDialog(rx, {
            opened = null
            onChanged()
        })
    }
}

/**
 * Lists finished orders for the given statuses, or for orders whose segment queues as done, under
 * the same mode rule as the order pane.
 */
@Composable
fun PharmacyClosedOrders(
    data: SegList<PharmOrder>?,
    loadError: String?,
    statuses: Set<String>? = null,
    mode: String? = null,
) {
    val cs = MaterialTheme.colorScheme
    // With pharmacy invoicing on, each non-cancelled row gets a receipt tag after its status.
    val invoice = invOn(InvoiceFeatures.key("pharmacy"))
    // Compared by set equality with WorkSegs.CANCELLED. A match switches the title and drops the
    // receipt tag.
    val cancelled = statuses == WorkSegs.CANCELLED
    // Without explicit statuses, the closed rows are the ones whose segment queues as "done".
    val rows = data?.items
        ?.filter { o ->
            (if (statuses != null) statuses.contains(o.status) else WorkQueue.of(o.seg) == "done") &&
                (mode == null || (mode == "online") == (o.mode == "online"))
        }
        ?.sortedByDescending { it.createdAt }
    Card(
        modifier = Modifier.fillMaxWidth().testTag("closed_orders"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(if (cancelled) tr("Cancelled orders", "বাতিল অর্ডার") else tr("Closed orders", "বন্ধ অর্ডার"), fontWeight = FontWeight.Bold)
            when {
                loadError != null -> Text(loadError, color = cs.error)
                // This check comes before the empty test because rows is null only while data is
                // null, and both cases would otherwise read as empty.
                data == null -> CircularProgressIndicator()
                rows.isNullOrEmpty() -> Text(tr("Nothing here yet.", "এখনো কিছু নেই।"), color = cs.onSurfaceVariant)
                else -> rows.orEmpty().forEach { o ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                        Text(o.code)
                        // With invoicing on, a closed row reads "<status> · Receipt". Otherwise it
                        // shows the bare status.
                        Text(
                            if (invoice && !cancelled) "${o.status} · ${tr("Receipt", "রসিদ")}" else o.status,
                            color = cs.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}
