/*
 * Runs the admin console. AdminScreen loads the overview and the owner flag, and loads them again
 * whenever its reload counter goes up; the tabs draw the lists that overview carries. Actions go
 * through act, which allows one at a time by keeping the running action's key in busyId, reports
 * the outcome in infoMsg or errorMsg, and bumps the reload counter it was given so that data is
 * fetched again. The emergency tab keeps its own list and reload counter and creates appeals from
 * a bottom sheet. The users tab searches for users, opens one of them and confirms each operation,
 * asking for a reason where needed.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.CorrectionRequest
import com.garreto.blood.account.DeletePreview
import com.garreto.blood.community.Community
import com.garreto.blood.community.ReportedItem
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.District
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.SearchPickDialog
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.support.MessageBubble
import com.garreto.blood.support.Tickets
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/** The admin console: overview, reports, support, emergencies, date corrections and users. */
@Composable
fun AdminScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val tab = remember { mutableIntStateOf(0) }
    // Each increment restarts the LaunchedEffect below, which fetches the overview again.
    val reload = remember { mutableIntStateOf(0) }
    val overview = remember { mutableStateOf<AdminOverview?>(null) }
    val isOwner = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    // Holds the key of the action now running; while it is non-null, act ignores new actions.
    val busyId = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(reload.intValue) {
        // The spinner shows only on the first load. On a reload the old overview stays visible
        // while it is fetched again: the first run has overview null, so loading is true; a later
        // run already has an overview, so loading is false.
        loading.value = overview.value == null
        try {
            // The overview is fetched before the owner flag, so if the overview fails, isOwner
            // keeps its earlier value.
            overview.value = AdminApi.overview()
            isOwner.value = Community.me().isOwner
        } catch (e: Throwable) {
            // Ordinary cancellation, for example when the screen leaves composition, is rethrown
            // so the effect stops. A timeout is a CancellationException subclass, but it is
            // reported like any other error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
        // Runs after both success and failure, so the spinner never stays up after a failed load.
        loading.value = false
    }
    // The count suffix is empty for zero; for example, 3 becomes " (3)" in the app's number
    // format.
    Scaffold(topBar = { BackTopBar(tr("Admin", "অ্যাডমিন"), onBack) { AdminScreenTopBarAction(reload)(this) } }) { p ->
        AdminScreenContent(p, { n -> if (n > 0) " (${num(n)})" else "" }, overview.value, tab, scope, isOwner.value,
            errorMsg, infoMsg, loading, busyId, reload)
    }
}

/** Runs one admin action keyed by [id]: busy while it runs, [doneMsg] and a reload on success. */
internal fun act(
    scope: CoroutineScope, busyId: MutableState<String?>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>,
    reload: MutableIntState, id: String, doneMsg: String, block: suspend () -> Unit,
) {
    // A tap while another action is running is dropped, not queued.
    if (busyId.value != null) return
    scope.launch {
        // Both messages are cleared first, so a result from the previous action is not shown with
        // the new one.
        busyId.value = id; errorMsg.value = null; infoMsg.value = null
        try {
            block()
            infoMsg.value = doneMsg
            // Increments whichever counter the caller passed, which makes that screen's data load
            // again.
            reload.intValue++
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        } finally {
            // busyId is freed in finally, so actions unlock after a failure or a cancellation as
            // well.
            busyId.value = null
        }
    }
}

/** One tappable count line; a null count (the section failed) shows a dash. */
@Composable
internal fun AdminRow(icon: Int, title: String, count: Int?, onClick: () -> Unit) {
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            AppIcon(icon, null, Modifier.size(22.dp), MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            // A null count shows as "-" instead of a number.
            Text(count?.let { num(it) } ?: "-", fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
internal fun AdminOverviewTab(overview: AdminOverview, onTab: (Int) -> Unit) {
    // The context is passed to the panel rows and to the button that opens the admin page.
    val context = androidx.compose.ui.platform.LocalContext.current
    @Suppress("UNCHECKED_CAST")
    val panel = overview.panel as List<Pair<String, Int?>>
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { OverviewReportsItem(overview, onTab)(this) }
        item { OverviewTicketsItem(overview, onTab)(this) }
        item { OverviewCorrectionsItem(overview, onTab)(this) }
        // One row per label-and-count pair, placed after the three fixed section items.
        items(panel.size) { i -> AdminOverviewPairItem(panel, context)(this, i) }
        item { OverviewOpenAdminButton(context)(this) }
    }
}

/** The label of a reported item's kind. */
internal fun reportKind(item: ReportedItem): String = when (item.kind) {
    "question" -> tr("Question", "প্রশ্ন")
    "answer" -> tr("Answer", "উত্তর")
    "tip" -> tr("Tip", "টিপস")
    "camp" -> tr("Camp", "ক্যাম্প")
    else -> item.kind.ifBlank { "-" }
}

/** What removing a reported item of [kind] does, as its button reads. */
internal fun removeLabel(kind: String): String = when (kind) {
    "camp" -> tr("Take down", "সরিয়ে দিন")
    else -> tr("Remove", "মুছে দিন")
}

@Composable
internal fun AdminReportsTab(reports: List<ReportedItem>, busyId: String?, onAction: (ReportedItem, Boolean, String?) -> Unit) {
    val reason = remember { mutableStateOf("") }
    // The report waiting for confirmation; while it is non-null, the dialog below is shown.
    val confirm = remember { mutableStateOf<ReportedItem?>(null) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (reports.isEmpty()) item { Text(tr("No reports", "কোনো রিপোর্ট নেই"), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        items(reports.size) { i -> AdminReportsItemContent(reports, busyId, onAction, reason, confirm)(this, i) }
    }
    confirm.value?.let { item ->
        // Only a question or an answer may carry a reason to its author.
        val withReason = item.kind in setOf("question", "answer", "tip")
        // The title is the removal label followed by a question mark, for example "Take down?" for
        // a camp.
        FormDialog(removeLabel(item.kind) + "?", onDismiss = { confirm.value = null },
            content = { ReportReasonContent(item, withReason, reason) },
            confirmButton = { ReportConfirmButton(onAction, item, withReason, reason, confirm) },
            dismissButton = { ReportCancelButton(confirm) })
    }
}

@Composable
internal fun AdminTicketsTab(tickets: List<AdminTicket>, busyId: String?, onAction: (AdminTicket, String?, Boolean) -> Unit) {
    // The ticket whose dialog is open, or null when no dialog is shown.
    val open = remember { mutableStateOf<AdminTicket?>(null) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (tickets.isEmpty()) item { Text(tr("No open messages", "খোলা কোনো বার্তা নেই"), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        items(tickets.size) { i -> AdminTicketsItemContent(tickets, open)(this, i) }
    }
    open.value?.let { t ->
        val reply = remember(t.id) { mutableStateOf("") }
        // The spinner shows only while this ticket's own action is running.
        val busy = busyId == t.id
        // The dialog title falls back from the name, to the email, to "-".
        FormDialog(t.name.ifBlank { t.email.ifBlank { "-" } }, onDismiss = { open.value = null },
            content = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(Tickets.label(t.category) + " · " + timeAgo(t.updatedAt), style = MaterialTheme.typography.bodySmall)
                    t.messages.forEach { MessageBubble(it) }
                    // Input longer than 2000 characters is cut off at 2000.
                    OutlinedTextField(reply.value, { reply.value = it.take(2000) }, Modifier.fillMaxWidth().testTag("admin_ticket_reply"),
                        label = { Text(tr("Reply", "উত্তর")) }, minLines = 2)
                }
            },
            confirmButton = {
                TextButton(onClick = { onAction(t, reply.value.trim(), false); open.value = null },
                    enabled = !busy && reply.value.isNotBlank()) { ButtonContent(busy, tr("Send", "পাঠান")) }
            },
            dismissButton = {
                TextButton(onClick = { onAction(t, reply.value.trim().ifBlank { null }, true); open.value = null }, enabled = !busy) {
                    // Closing sends true with the trimmed reply, or null when the reply is blank,
                    // so a ticket can be closed with no message; Send sends false and needs text.
                    // Both buttons dismiss the dialog before the action completes.
                    Text(tr("Close ticket", "টিকেট বন্ধ করুন"))
                }
            })
    }
}

@Composable
internal fun AdminCorrectionsTab(corrections: List<CorrectionRequest>, busyId: String?, onAction: (CorrectionRequest, Boolean) -> Unit) {
    // Rows report back by id. The callback looks the correction up again, and an id no longer in
    // the list does nothing.
    val content = CorrectionsItemContent(corrections, { id, approve -> corrections.firstOrNull { it.id == id }?.let { onAction(it, approve) } }, busyId)
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        if (corrections.isEmpty()) item { Text(tr("No date corrections waiting", "কোনো তারিখ সংশোধন অপেক্ষায় নেই"), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        items(corrections.size) { i -> with(content) { Content(i) } }
    }
}

/** The emergency appeals: a new one from the sheet, and the live ones with their counts. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AdminEmergencyTab() {
    val scope = rememberCoroutineScope()
    // The tab's own list of appeals, loaded separately from the overview.
    val items = remember { mutableStateListOf<AdminEmergency>() }
    val reload = remember { mutableIntStateOf(0) }
    val busyId = remember { mutableStateOf<String?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val creating = remember { mutableStateOf(false) }
    LaunchedEffect(reload.intValue) {
        // The list is cleared only after a fetch succeeds, so a failed reload keeps the old
        // appeals on screen.
        try { val list = AdminApi.emergencies(); items.clear(); items.addAll(list) } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { with(EmergencyTabItem(creating, errorMsg, infoMsg)) { Content() } }
        items(items.size) { i -> AdminEmergencyItemContent(items, scope, busyId, infoMsg, reload, errorMsg)(this, i) }
    }
    // These fields are remembered inside the if, so closing the sheet discards them and the next
    // appeal starts from the defaults.
    if (creating.value) {
        val hospital = remember { mutableStateOf("") }
        val pickDistrict = remember { mutableStateOf(false) }
        val district = remember { mutableStateOf<Any?>(null) }
        val bags = remember { mutableStateMapOf<String, String>() }
        // The defaults are a 25 km radius and an appeal that lasts 12 hours.
        val radius = remember { mutableIntStateOf(25) }
        val hours = remember { mutableIntStateOf(12) }
        val phone = remember { mutableStateOf("") }
        val note = remember { mutableStateOf("") }
        val confirmed = remember { mutableStateOf(false) }
        val sheetError = remember { mutableStateOf<String?>(null) }
        val busy = remember { mutableStateOf(false) }
        // The sheet cannot be dismissed while the appeal is being sent.
        ModalBottomSheet(onDismissRequest = { if (!busy.value) creating.value = false }) {
            // When an appeal is sent, the sheet closes, the count message appears and the list
            // reloads.
            EmergencyCreateSheetContent(scope, { msg -> creating.value = false; infoMsg.value = msg; reload.intValue++ },
                hospital, pickDistrict, district, bags, radius, hours, phone, note, confirmed, sheetError, busy)
        }
        // The district picker opens over the sheet; dismissing it or picking nothing keeps the
        // previous district.
        if (pickDistrict.value) SearchPickDialog(tr("District", "জেলা"), Districts.ALL, { Districts.label(it.bn) },
            { d -> if (d != null) district.value = d; pickDistrict.value = false }, { pickDistrict.value = false })
    }
}

/** One appeal's card: hospital, district, groups with how many are coming, and its actions. */
internal fun AdminEmergencyCardContent(
    e: AdminEmergency, scheme: androidx.compose.material3.ColorScheme, scope: CoroutineScope, busyId: MutableState<String?>,
    infoMsg: MutableState<String?>, reload: MutableIntState, errorMsg: MutableState<String?>,
): @Composable ColumnScope.() -> Unit = {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(e.hospitalName.ifBlank { "-" }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        // A live appeal shows its end date; an ended one shows "Ended".
        Text(Districts.label(e.district) + " · " + (if (e.live) tr("Live until ", "চালু থাকবে ") + Rules.formatDate(e.endsAt)
            else tr("Ended", "শেষ হয়েছে")), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        Text(e.groups.joinToString(" · ", transform = EmergencyTripleLabel), style = MaterialTheme.typography.bodyMedium)
        if (e.live) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SmallAction(tr("Notify more", "আরও জানান"), R.drawable.ic_notifications, {
                // This button does not use act: the info message is the text that
                // emergencyMoreNotify returns.
                if (busyId.value == null) scope.launch {
                    busyId.value = e.id; errorMsg.value = null
                    try { infoMsg.value = emergencyMoreNotify(e) } catch (t: Throwable) {
                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                        errorMsg.value = t.userText()
                    }
                    // The list reloads after a failure too, unlike with act.
                    busyId.value = null; reload.intValue++
                }
            }, enabled = busyId.value == null, busy = busyId.value == e.id)
            SmallAction(tr("End", "শেষ করুন"), R.drawable.ic_close, {
                // Ending an appeal goes through act, keyed by the appeal's id.
                act(scope, busyId, errorMsg, infoMsg, reload, e.id, tr("Ended", "শেষ হয়েছে")) { AdminApi.emergencyClose(e.id) }
            }, enabled = busyId.value == null)
        }
    }
}

/** The picked district, or the prompt to pick one. */
@Composable
internal fun DistrictChipsContent(district: MutableState<Any?>) {
    // The district is held as Any?, so it shows only when it is a District; otherwise the prompt
    // shows.
    Text((district.value as? District)?.let { Districts.label(it.bn) } ?: tr("Choose a district", "জেলা বেছে নিন"))
}

/** One small count field per blood group. */
@Composable
internal fun FlowRowScope.BagsContent(bags: SnapshotStateMap<String, String>) {
    // Each field keeps digits only and at most two of them, so counts run from 0 to 99; for
    // example, typing "1a23" leaves "12".
    Rules.BLOOD_GROUPS.forEach { g ->
        OutlinedTextField(bags[g].orEmpty(), { bags[g] = it.filter(Char::isDigit).take(2) }, Modifier.widthIn(max = 80.dp).testTag("bags_$g"),
            label = { Text(g) }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
    }
}

@Composable
internal fun BusyContent(busy: MutableState<Boolean>) {
    ButtonContent(busy.value, tr("Send the appeal", "আবেদন পাঠান"))
}

/** Sends the appeal built from the sheet; [onSent] gets how many people were told. */
internal suspend fun sendEmergencyAppeal(
    busy: MutableState<Boolean>, groups: JSONObject, hospital: MutableState<String>, district: MutableState<Any?>,
    radius: MutableIntState, hours: MutableIntState, phone: MutableState<String>, note: MutableState<String>,
    onSent: (String) -> Unit, errorMsg: MutableState<String?>,
) {
    // busy is set before the request, so the send button shows progress while it runs.
    busy.value = true
    try {
        val n = AdminApi.emergencyCreate(JSONObject().put("hospitalName", hospital.value.trim())
            .put("district", (district.value as District).bn).put("groups", groups).put("radiusKm", radius.intValue)
            .put("endsAt", System.currentTimeMillis() + hours.intValue * 3_600_000L)
            .put("contactPhone", phone.value.trim()).put("note", note.value.trim()))
        // n is the number of people told, formatted through num.
        onSent(tr("Sent. ${num(n)} people were told.", "পাঠানো হয়েছে। ${num(n)} জনকে জানানো হয়েছে।"))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        errorMsg.value = e.userText()
    }
    // busy goes back to false after both success and a reported error.
    busy.value = false
}

/** The ops whose confirmation asks for a reason, which is saved with the action. */
internal val REASON_OPS = setOf("provider_suspend", "disable", "delete_schedule")

/** Searches users by name, email or phone; the list replaces the last one. */
internal fun searchUsers(
    scope: CoroutineScope, busy: MutableState<Boolean>, error: MutableState<String?>, selected: MutableState<AdminUserView?>,
    query: MutableState<String>, list: MutableState<List<AdminUserBrief>>,
) {
    scope.launch {
        // The open user is cleared, so the new results show without an old account above them.
        busy.value = true; error.value = null; selected.value = null
        // A successful search replaces the whole list; a failed one leaves the previous results
        // and shows the error.
        try { list.value = AdminApi.findUsers(query.value.trim()) } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            error.value = e.userText()
        }
        busy.value = false
    }
}

/** Loads one user's full view into [selected]. */
internal fun open(scope: CoroutineScope, busy: MutableState<Boolean>, errorMsg: MutableState<String?>, selected: MutableState<AdminUserView?>, uid: String) {
    scope.launch {
        busy.value = true; errorMsg.value = null
        // selected changes only on success, so a failed open leaves the previous user showing.
        try { selected.value = AdminApi.user(uid) } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
        busy.value = false
    }
}

/** Find a user, see their account, and turn it off or on, pause a listing or arrange deletion. */
@Composable
internal fun AdminUsersTab(isOwner: Boolean) {
    val scope = rememberCoroutineScope()
    val q = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val selected = remember { mutableStateOf<AdminUserView?>(null) }
    val results = remember { mutableStateOf<List<AdminUserBrief>>(emptyList()) }
    // Holds the pending operation's name while its confirmation is open; null means no dialog.
    val confirm = remember { mutableStateOf<Any?>(null) }
    val reason = remember { mutableStateOf("") }
    val preview = remember { mutableStateOf<DeletePreview?>(null) }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { AdminUsersSearchItem(q, scope, busy, errorMsg, selected, results, infoMsg)(this) }
        // The opened user's card is shown above the search results.
        selected.value?.let { sel -> item { AdminUsersTabItem(sel, isOwner, confirm) } }
        items(results.value.size) { i -> AdminUsersTabItemContent(results.value, scope, busy, errorMsg, selected)(this, i) }
    }
    // Any value that is not a String counts as no operation pending.
    val op = confirm.value as? String
    val sel = selected.value
    if (op != null && sel != null) {
        // Keyed on the operation and the user, so each new confirmation clears the old reason and
        // preview. Only "delete_schedule" also fetches a deletion preview.
        LaunchedEffect(op, sel.user.uid) {
            reason.value = ""; preview.value = null
            if (op == "delete_schedule") try { preview.value = AdminApi.deletePreview(sel.user.uid) } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                errorMsg.value = e.userText()
            }
        }
        // The dialog cannot be dismissed while the action runs. Yes stays disabled for an
        // operation in REASON_OPS until a reason is typed; for example, "disable" with an empty
        // reason cannot be confirmed.
        FormDialog(tr("Are you sure?", "নিশ্চিত?"), onDismiss = { if (!busy.value) confirm.value = null },
            content = { AdminUsersTabSheet(sel.user, op, reason, preview)() },
            confirmButton = {
                TextButton(onClick = { scope.launch { runUserAction(busy, errorMsg, sel.user, op, reason, selected, infoMsg, confirm) } },
                    enabled = !busy.value && (op !in REASON_OPS || reason.value.isNotBlank())) { AdminUsersTabYesContent(busy) }
            },
            dismissButton = { AdminUsersTabConfirmButton(confirm, busy) { Text(tr("Cancel", "বাতিল")) } })
    }
}
