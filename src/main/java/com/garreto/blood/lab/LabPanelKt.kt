/*
 * Builds a lab's work screen and the pieces it reuses: the lab's own details, opening an order by
 * prescription code, due and seen marks, and the per-segment order list. MyLabPanel fetches the
 * signed-in lab and, when allowed, its orders. It passes its state holders to helper composables
 * inside WorkFrame, and bumping the tick counter re-runs the fetch. The requests tab keeps one
 * nullable holder per dialog, runs a debounced order search that replaces the segment list, and
 * loads the collector team only when home orders exist. Most actions report back through onChanged
 * or a tick bump, which reloads the data.
 */
package com.garreto.blood.lab

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import com.garreto.blood.R
import com.garreto.blood.ambulance.StatusReasonLine
import com.garreto.blood.ambulance.statusText
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.DetailPaneScope
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.isTwoPane
import com.garreto.blood.core.userText
import com.garreto.blood.invoice.InvoiceFeatures
import com.garreto.blood.invoice.ShiftEndDialog
import com.garreto.blood.invoice.invOn
import com.garreto.blood.labstock.LabStockNav
import com.garreto.blood.pay.PayGate
import com.garreto.blood.rx.Lab
import com.garreto.blood.rx.LabCodePreview
import com.garreto.blood.rx.LabEditScreen
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.LabReportDialog
import com.garreto.blood.rx.LabReportEntryDialog
import com.garreto.blood.rx.RxNet
import com.garreto.blood.shop.counter.deskLockNow
import com.garreto.blood.support.AppealButton
import com.garreto.blood.work.ChangeNote
import com.garreto.blood.work.MyBiz
import com.garreto.blood.work.OpenByCodeButton
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.PaneFit
import com.garreto.blood.work.RxCodeDialog
import com.garreto.blood.work.SegEmpty
import com.garreto.blood.work.SegList
import com.garreto.blood.work.ShopCloseCard
import com.garreto.blood.work.ShopFacts
import com.garreto.blood.work.StaffPerms
import com.garreto.blood.work.StaffSession
import com.garreto.blood.work.StateWhy
import com.garreto.blood.work.StateWhys
import com.garreto.blood.work.WorkFrame
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.WorkNav
import com.garreto.blood.work.WorkQueue
import com.garreto.blood.work.menus.MenuCtx
import com.garreto.blood.work.phoneText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Shows the editor in place of the panel while editing is on; otherwise it builds the WorkFrame,
 * whose body, footer, extra and pane slots are filled by helpers that share this function's state
 * holders. Reloads run whenever tick changes.
 */
@Composable
fun MyLabPanel(
    profile: Profile, biz: MyBiz?,
    onBack: (() -> Unit)?, onSwitch: (String) -> Unit,
    staffView: Boolean = false,
) {
    // Permissions of the signed-in staff row, only when it belongs to a lab.
    val perms = StaffSession.current.value?.takeIf { it.kind == "lab" }?.perms?.toSet()
    // False when there is no session, when the session's staff row is not of kind "lab", or when
    // it carries no perms.
    val isMember = perms != null
    val scope = rememberCoroutineScope()

    var lab by remember { mutableStateOf<Lab?>(null) }
    // Several values are kept as State holders next to their delegates so that helper composables
    // can read and write the same state as this function.
    val loadedState = remember { mutableStateOf(false) }
    var loaded by loadedState
    // Keys the load effect: each increment, such as a save taking it from 0 to 1, cancels any
    // running load and fetches again.
    val reloadState = remember { mutableIntStateOf(0) }
    var tick by reloadState
    val editingState = remember { mutableStateOf(false) }
    var editing by editingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMsg by errorState
    var infoMsg by remember { mutableStateOf<String?>(null) }
    val ordersState = remember { mutableStateOf<SegList<LabOrder>?>(null) }
    var orders by ordersState
    val ordersErrState = remember { mutableStateOf<String?>(null) }
    var ordersErr by ordersErrState
    var adding by remember { mutableStateOf(false) }
    val stockNav = remember { LabStockNav() }
    val payOn = PayGate.rememberBiz("lab")
    // The only value here that survives activity recreation, so an open shift-end dialog stays
    // open.
    var shiftEnd by rememberSaveable { mutableStateOf(false) }

    // Fetches the lab first, then the orders only when the lab's status is in LabPage.WORKING and
    // LabPage.canList accepts the perms.
    LaunchedEffect(tick) {
        try {
            lab = RxNet.labMine()
            errorMsg = null
            // The head reads the work summary's copy of the lab: a status changed since (an approval) is brought there too.
            if (MyWork.summary.value.labs.firstOrNull { it.id == lab?.id }?.let { it.status != lab?.status } == true) refreshLastBadge()
        } catch (e: Throwable) {
            // Cancellation ends the effect; a timeout counts as a failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg = e.userText()
        }
        // Set after success and failure alike, so the spinner always ends after the first attempt.
        loaded = true
        // When this returns early, orders keeps whatever it held before, or null after shopDone
        // cleared it.
        if (lab?.status !in LabPage.WORKING || !LabPage.canList(perms)) return@LaunchedEffect
        try {
            orders = RxNet.labOrders()
            ordersErr = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            ordersErr = e.userText()
        }
    }

    // Replaces the whole panel; the return below also skips WorkFrame and the shift-end dialog
    // while editing.
    if (editing) {
        // Back leaves the editor and also drops add mode.
        BackHandler { editing = false; adding = false }
        // After editing an existing lab, both cancelling and saving move the frame to the
        // info/about target; adding does not.
        val toAbout: () -> Unit = { if (!adding) WorkNav.target.value = "info/about" }
        // In add mode the editor gets no lab, so it does not start from the current one.
        LabEditScreen(
            if (!adding) lab else null, profile,
            { toAbout(); editing = false; adding = false },
            { _: Lab ->
                toAbout()
                editing = false
                if (adding) scope.launch { StaffSession.refresh() }
                // adding is cleared only after toAbout and the refresh check have read it;
                // clearing it earlier would send a newly added lab to info/about and skip the
                // session refresh.
                adding = false
                infoMsg = tr("Saved", "সেভ হয়েছে")
                // Reloads the lab so the panel shows the saved data.
                tick++
            },
            adding,
        )
        return
    }

    // Called after a shop-state action: it shows the message, empties the order list, and reloads
    // both the lab and the session. If the reloaded lab is no longer working, the orders are not
    // fetched and stay null.
    val shopDone: (String?) -> Unit = { msg ->
        infoMsg = msg
        orders = null
        tick++
        scope.launch { StaffSession.refresh() }
    }

    // Read-only copy of lab for this composition, so the slots and checks below all see one value
    // and can smart-cast it.
    val lab1 = lab
    // An owner in staff view gets every permission the lab catalogue ticks.
    val keys = if (staffView && StaffSession.current.value?.owner == true) {
        StaffPerms.catalogue("lab")?.ticks?.toSet()
    } else {
        // Everyone other than an owner in staff view uses the staff row's own perms, which may be
        // null.
        perms
    }
    // In staff view, missing keys become an empty set; outside it, perms are passed as they are.
    // The flag set holds "payOn" and "phoneApp" only when those features are on.
    val ctx = MenuCtx(
        lab1?.status,
        if (staffView) keys ?: emptySet() else perms,
        staffView,
        setOfNotNull(
            if (payOn) "payOn" else null,
            if (Features.on("desktop")) "phoneApp" else null,
        ),
    )
    // The role is chosen from membership, staff view and the lab staff row's set; "collector" is
    // the one value this file reads back.
    val role = LabPage.menuRole(isMember, staffView, StaffSession.current.value?.takeIf { it.kind == "lab" }?.set)
    val twoPane = isTwoPane()

    val notes: @Composable ColumnScope.() -> Unit = {
        ErrorText(errorMsg)
        InfoText(infoMsg)
    }
    // The shop-state explanation is built only in staff view and only once the lab has loaded.
    val why: StateWhy? = if (staffView && lab1 != null) StateWhys.shopNow(ShopFacts.of(lab1)) else null
    val fit: (WorkKey) -> PaneFit = { k -> LabPage.fit(k, twoPane) }
    // True when the menu tag is handled here; anything else only triggers a reload.
    val onTab: (String) -> Boolean = { t ->
        when (t) {
            "shift" -> {
                // Collectors get no shift-end dialog, but the tag still counts as handled.
                if (role != "collector") shiftEnd = true
                true
            }
            "edit" -> {
                // Only a non-member outside staff view with a loaded lab can open the editor.
                if (!isMember && !staffView && lab != null) editing = true
                true
            }
            "add" -> {
                // Turning on both flags makes the next composition show the editor in add mode;
                // members are ignored.
                if (!isMember) {
                    adding = true
                    editing = true
                }
                true
            }
            else -> {
                // Unknown tags reload the data and report that they were not handled.
                tick++
                false
            }
        }
    }

    // Navigation happens by writing to WorkNav.target, the same holder toAbout writes.
    val go: (String) -> Unit = { WorkNav.target.value = it }
    // The refresh callback bumps tick, so a refresh from the frame reloads the same way a save
    // does.
    WorkFrame(
        biz, role, ctx, onBack, onSwitch, { tick++ },
        fitOf = fit, onTarget = onTab,
        // Under the business header: a spinner until the first lab load ends, then the notes and
        // the register prompt or the lab's info.
        bodySlot = { _ ->
            Column(Modifier.fillMaxWidth()) {
                if (!loaded) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
                // The helper returns a ColumnScope lambda that is called on this Column; it gets
                // the holders, not snapshots, so it can change loaded, error and editing itself.
                LabPanelMyLabPanel10(notes, lab1, isMember, staffView, shopDone, loadedState, errorState, editingState)(this)
            }
        },
        footerSlot = { part, _, _ -> Column { MyLabPanel11(notes, lab1, biz, reloadState)(this, part, go) } },
        extraSlot = { part, _ -> Column { MyLabPanel12(notes, lab1, biz, shopDone, editingState, reloadState)(this, part, go) } },
        why = why,
        pane = { key, _, m ->
            Column(m) { LabPanelMyLabPanel13(lab1, keys, isMember, staffView, stockNav, ordersState, ordersErrState, reloadState)(this, key, go) }
        },
    )

    // The dialog needs a loaded lab for its id. In staff view, finishing it also locks the desk
    // through deskLockNow; outside staff view that callback is null.
    if (shiftEnd && lab1 != null) {
        ShiftEndDialog(
            "lab", lab1.id,
            if (staffView) { { shiftEnd = false; deskLockNow(scope) } } else null,
            { shiftEnd = false },
        )
    }
}

/**
 * Shows the lab's name, status, reason, change note and contact lines. Editing is offered to
 * owners only, and an appeal to non-members whose lab is suspended or rejected.
 */
@Composable
fun LabAboutCard(l: Lab, onEdit: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    // True for staff who are not the owner; it hides the edit button.
    val counter = StaffSession.notOwner
    Card(
        Modifier.testTag("lab_info"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
    ) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(l.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Text(statusText(l.status), color = cs.primary, style = MaterialTheme.typography.labelLarge)
            StatusReasonLine(l.status, l.statusReason)
            ChangeNote(l.change)
            IconLine(R.drawable.ic_call, phoneText(l.phone))
            // Blank address and hours are not shown, while the phone line always is.
            if (l.address.isNotBlank()) IconLine(R.drawable.ic_location_on, l.address)
            if (l.hours.isNotBlank()) IconLine(R.drawable.ic_schedule, l.hours)
            if (l.homeCollection) {
                IconLine(
                    R.drawable.ic_home_health,
                    tr("Collects samples from home",
                        "\u09ac\u09be\u09b8\u09be \u09a5\u09c7\u0995\u09c7 \u09a8\u09ae\u09c1\u09a8\u09be \u09a8\u09c7\u09af\u09bc"),
                )
            }
            // Shown only while the lab awaits approval.
            if (l.status == "pending") {
                SmallNote(tr("You'll appear in the list after approval.",
                    "\u0985\u09a8\u09c1\u09ae\u09cb\u09a6\u09a8\u09c7\u09b0 \u09aa\u09b0 \u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09a6\u09c7\u0996\u09be\u09ac\u09c7\u0964"))
            }
            if (!counter) {
                OutlinedButton(onEdit, Modifier.fillMaxWidth()) { Text("Edit") }
            }
            // Any other status, or a staff member, gets no appeal button.
            if ((l.status == "suspended" || l.status == "rejected") && !StaffSession.member) {
                AppealButton("other")
            }
        }
    }
}

/**
 * Shows the same details as LabAboutCard, without its test tag. For owners it adds a ShopCloseCard
 * below the card, whose result goes to onClose.
 */
@Composable
internal fun LabInfoTab(l: Lab, onEdit: () -> Unit, onClose: (String?) -> Unit) {
    val cs = MaterialTheme.colorScheme
    val counter = StaffSession.notOwner
    Card(colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(l.name, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            Text(statusText(l.status), color = cs.primary, style = MaterialTheme.typography.labelLarge)
            StatusReasonLine(l.status, l.statusReason)
            ChangeNote(l.change)
            IconLine(R.drawable.ic_call, phoneText(l.phone))
            if (l.address.isNotBlank()) IconLine(R.drawable.ic_location_on, l.address)
            if (l.hours.isNotBlank()) IconLine(R.drawable.ic_schedule, l.hours)
            if (l.homeCollection) {
                IconLine(
                    R.drawable.ic_home_health,
                    tr("Collects samples from home",
                        "\u09ac\u09be\u09b8\u09be \u09a5\u09c7\u0995\u09c7 \u09a8\u09ae\u09c1\u09a8\u09be \u09a8\u09c7\u09af\u09bc"),
                )
            }
            if (l.status == "pending") {
                SmallNote(tr("You'll appear in the list after approval.",
                    "\u0985\u09a8\u09c1\u09ae\u09cb\u09a6\u09a8\u09c7\u09b0 \u09aa\u09b0 \u09a4\u09be\u09b2\u09bf\u0995\u09be\u09af\u09bc \u09a6\u09c7\u0996\u09be\u09ac\u09c7\u0964"))
            }
            if (!counter) {
                OutlinedButton(onEdit, Modifier.fillMaxWidth()) { Text("Edit") }
            }
            if ((l.status == "suspended" || l.status == "rejected") && !StaffSession.member) {
                AppealButton("other")
            }
        }
    }
    // The close card is outside the Card, so it shows as a separate block under the details.
    if (!counter) {
        ShopCloseCard("lab", l.status, onClose, false)
    }
}

/**
 * The button opens the code dialog. Submitting a code launches the preview action, which can fill
 * preview. Picking an order in the preview opens either report entry or the report itself, and
 * placing an order launches the order action, which calls onChanged.
 */
@Composable
fun LabCodeOpener(onChanged: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Kept as holders because the launched action helpers set busy, err, the dialog flag, the code
    // and the preview directly.
    val showDialogState = remember { mutableStateOf(false) }
    var showDialog by showDialogState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errState = remember { mutableStateOf<String?>(null) }
    var err by errState
    val previewState = remember { mutableStateOf<LabCodePreview?>(null) }
    var preview by previewState
    // Has no delegate here: it is only passed to the two actions, so the code from the preview
    // step is there when the order step runs.
    val codeState = remember { mutableStateOf<String?>(null) }
    var entry by remember { mutableStateOf<LabOrder?>(null) }
    var viewId by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }

    Column(
        Modifier.padding(horizontal = 16.dp, vertical = 4.dp).testTag("lab_code_opener"),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Clears the last error so a reopened dialog starts clean.
        OpenByCodeButton({ err = null; showDialog = true })
        InfoText(info)
    }

    if (showDialog) {
        // The action runs in the composable's scope, so it is cancelled if this opener leaves the
        // composition.
        RxCodeDialog(
            tr("Enter the code under the prescription's QR, or scan the QR.",
                "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8\u09c7\u09b0 QR-\u098f\u09b0 \u09a8\u09bf\u099a\u09c7\u09b0 \u0995\u09cb\u09a1 \u09a6\u09bf\u09a8, \u0985\u09a5\u09ac\u09be QR \u09b8\u09cd\u0995\u09cd\u09af\u09be\u09a8 \u0995\u09b0\u09c1\u09a8\u0964"),
            busy, err,
            { c: String ->
                scope.launch { LabCodeOpenerPreviewAction(busyState, errState, c, showDialogState, codeState, previewState)(this) }
            },
            { showDialog = false },
        )
    }

    // Reported or held orders open the report; the rest go to report entry when allowed.
    val onOrder: (LabOrder) -> Unit = { o ->
        preview = null
        if (o.status != "reported" && o.status != "held") {
            // Without the "report" permission, an order that is not yet reported only produces a
            // note about where the patient is.
            if (StaffSession.can("report")) {
                entry = o
            } else {
                info = tr("The patient is in \"Sample / in progress\"",
                    "\u09b0\u09cb\u0997\u09c0 \"\u09a8\u09ae\u09c1\u09a8\u09be/\u099a\u09b2\u099b\u09c7\"-\u09a4\u09c7 \u0986\u099b\u09c7\u09a8")
            }
        } else {
            // Reported and held orders open in the report dialog by id.
            viewId = o.id
        }
    }

    // Shown while a preview is held; dismissing it only drops the preview. The chosen tests and
    // the fresh flag go to the order action.
    preview?.let { p ->
        LabCodePreviewDialog(
            p, busy, err, onOrder,
            { tests: List<String>, fresh: Boolean ->
                scope.launch { LabCodeOpenerOrderAction(busyState, errState, tests, fresh, codeState, onOrder, onChanged)(this) }
            },
            { preview = null },
        )
    }

    entry?.let { o ->
        LabReportEntryDialog(o, { entry = null }) { kind: String ->
            entry = null
            // The entry dialog's kind picks the note: "held" says the report is saved until
            // payment, "corrected" says the correction was sent, and any other kind says the
            // report was sent.
            info = when (kind) {
                "held" -> tr("Report saved \u2014 send it when the money comes",
                    "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09b0\u09be\u0996\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7 \u2014 \u099f\u09be\u0995\u09be \u09aa\u09c7\u09b2\u09c7 \u09aa\u09be\u09a0\u09be\u09a8")
                "corrected" -> tr("The corrected report was sent",
                    "\u09b8\u0982\u09b6\u09cb\u09a7\u09bf\u09a4 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u0997\u09c7\u099b\u09c7")
                else -> tr("Report sent to the patient",
                    "\u09b0\u09cb\u0997\u09c0\u09b0 \u0995\u09be\u099b\u09c7 \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u0997\u09c7\u099b\u09c7")
            }
            // Called after every completed entry, whatever the kind.
            onChanged()
        }
    }

    // Opened in review mode; status changes in it also trigger onChanged.
    viewId?.let { id ->
        LabReportDialog(id, review = true, onStatus = onChanged, onDismiss = { viewId = null })
    }
}

/**
 * The now parameter defaults to the current time and can be fixed by callers, so lateness checks
 * are repeatable.
 */
@Composable
fun LabDueTags(o: LabOrder, now: Long = System.currentTimeMillis()) {
    val cs = MaterialTheme.colorScheme
    // "Seen" only counts on reported orders, "due" only on received ones.
    val seen = o.reportSeenAt?.takeIf { o.status == "reported" }
    val due = o.reportDueAt?.takeIf { o.status == "received" }
    // Draws nothing when neither mark applies, such as a received order with no due time.
    if (seen == null && due == null) return
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The late tag shows only inside this row, so it needs a seen or due value to appear at
        // all.
        if (o.late(now)) {
            Box(Modifier.testTag("lab_late")) {
                Tag(LabDue.late(), cs.errorContainer, cs.onErrorContainer)
            }
        }
        // The due time turns to the error colour when the order is late at now.
        if (due != null) {
            Text(
                LabDue.due(due), Modifier.testTag("lab_due"),
                color = if (o.late(now)) cs.error else cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        if (seen != null) {
            Text(
                LabDue.seen(seen), Modifier.testTag("lab_seen"),
                color = cs.primary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Shows the orders whose segment is seg, narrowed by source when it is given. While a search has
 * results, those hits replace the list. Each dialog is opened by filling its holder, and completed
 * actions call onChanged.
 */
@Composable
fun LabRequestsTab(
    data: SegList<LabOrder>?, err: String?, seg: String,
    onSeg: (String) -> Unit, onChanged: () -> Unit,
    inPane: Boolean = false, source: String? = null,
) {
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    // Each nullable holder opens its dialog while it holds an order (viewing: an order id).
    val confirming = remember { mutableStateOf<LabOrder?>(null) }
    val declining = remember { mutableStateOf<LabOrder?>(null) }
    val cancelling = remember { mutableStateOf<LabOrder?>(null) }
    val entering = remember { mutableStateOf<LabOrder?>(null) }
    val releasing = remember { mutableStateOf<LabOrder?>(null) }
    val releaseCancelled = remember { mutableStateOf<String?>(null) }
    val withdrawing = remember { mutableStateOf<LabOrder?>(null) }
    val viewing = remember { mutableStateOf<String?>(null) }
    val billing = remember { mutableStateOf<LabOrder?>(null) }
    // Only the billing id is saveable; the order object is restored from it by the effect below.
    val billingId = rememberSaveable { mutableStateOf<String?>(null) }

    // Restores the order being billed after the saved id survives recreation.
    LaunchedEffect(billingId.value, data) {
        // Fills billing only when it is empty. An id not in the loaded items leaves it null until
        // a later data change finds it.
        if (billing.value == null) {
            billing.value = billingId.value?.let { id -> data?.items?.firstOrNull { it.id == id } }
        }
    }

    // Whether invoices are switched on for labs; it is passed to the order cards.
    val invLab = invOn(InvoiceFeatures.key("lab"))
    val team = remember { mutableStateOf<List<LabCollector>?>(null) }
    val teamErr = remember { mutableStateOf<String?>(null) }
    val teamTry = remember { mutableIntStateOf(0) }
    // The team is wanted only when the collectors feature is on, the staff can handle requests,
    // and at least one loaded order has a home visit.
    val wantTeam = Features.on("lab_collectors") && StaffSession.can("requests") &&
        data?.items?.any { it.home != null } == true

    LaunchedEffect(wantTeam, teamTry.intValue) {
        // The team is fetched at most once per composition. A later teamTry only retries while
        // team is still null, which means after a failure.
        if (!wantTeam || team.value != null) return@LaunchedEffect
        try {
            team.value = LabCollectorNet.list()
            teamErr.value = null
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            teamErr.value = e.userText()
        }
    }

    // Shared by the cards, the search and the pager, so an error from any of them shows in the
    // same place.
    val busyId = remember { mutableStateOf<String?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    val query = remember { mutableStateOf("") }
    val found = remember { mutableStateOf<List<LabOrder>?>(null) }
    val foundNext = remember { mutableStateOf<Long?>(null) }
    val searching = remember { mutableStateOf(false) }

    // Searches after a short pause once at least two characters are typed.
    LaunchedEffect(query.value) {
        // Every change to the query first clears earlier results, so the segment list shows again
        // at once.
        found.value = null
        foundNext.value = null
        searching.value = false
        // The check counts trimmed characters: " a " has length 1 and does not search, while "ab"
        // does.
        if (query.value.trim().length < 2) return@LaunchedEffect
        // Typing again during this pause restarts the effect and cancels this run, so only the
        // last pause sends a request.
        delay(300L)
        searching.value = true
        try {
            val (list, next) = RxNet.labOrdersSearch(query.value.trim())
            found.value = list
            foundNext.value = next
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
        // Reached after both success and failure; a cancelled run leaves it for the next run to
        // reset.
        searching.value = false
    }

    val codeBox: @Composable () -> Unit = { LabCodeBox(query) }
    // Older search hits page in here; without a search only the count note shows.
    val moreNote: @Composable (Int, Int) -> Unit = { a, b ->
        LabRequestsTabMoreNote1(scope, foundNext, found, searching, query, errorMsg)(a, b)
    }

    // Each known segment has its own empty message; any other segment gets the "nothing finished"
    // note.
    val emptyNote: @Composable () -> Unit = {
        when (seg) {
            "new" -> SegEmpty(
                R.drawable.ic_check_circle,
                tr("No new requests now",
                    "\u098f\u0996\u09a8 \u09a8\u09a4\u09c1\u09a8 \u0995\u09cb\u09a8\u09cb \u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u09a8\u09c7\u0987"),
                tr("Tests patients send from their prescriptions come here.",
                    "\u09b0\u09cb\u0997\u09c0\u09b0\u09be \u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09a5\u09c7\u0995\u09c7 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u09aa\u09be\u09a0\u09be\u09b2\u09c7 \u098f\u0996\u09be\u09a8\u09c7 \u0986\u09b8\u09ac\u09c7\u0964"),
            )
            "active" -> SegEmpty(
                R.drawable.ic_schedule,
                tr("No samples waiting",
                    "\u098f\u0996\u09a8 \u0995\u09cb\u09a8\u09cb \u09a8\u09ae\u09c1\u09a8\u09be \u09ac\u09be \u099a\u09b2\u09ae\u09be\u09a8 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u09a8\u09c7\u0987"),
                tr("After you take a sample (or confirm a home visit), it waits here for the report.",
                    "\u09a8\u09ae\u09c1\u09a8\u09be \u09a8\u09bf\u09b2\u09c7 (\u09ac\u09be \u09ac\u09be\u09b8\u09be\u09af\u09bc \u09af\u09be\u0993\u09af\u09bc\u09be\u09b0 \u09b8\u09ae\u09af\u09bc \u09a8\u09bf\u09b6\u09cd\u099a\u09bf\u09a4 \u0995\u09b0\u09b2\u09c7) \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4 \u098f\u0996\u09be\u09a8\u09c7 \u09a5\u09be\u0995\u09ac\u09c7\u0964"),
            )
            "reported" -> SegEmpty(
                R.drawable.ic_list_alt,
                tr("No reports given yet",
                    "\u098f\u0996\u09a8\u09cb \u0995\u09cb\u09a8\u09cb \u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0993\u09af\u09bc\u09be \u09b9\u09af\u09bc\u09a8\u09bf"),
                null,
            )
            else -> SegEmpty(
                R.drawable.ic_history,
                tr("Nothing finished yet",
                    "\u098f\u0996\u09a8\u09cb \u09b6\u09c7\u09b7 \u09b9\u0993\u09af\u09bc\u09be \u0995\u09cb\u09a8\u09cb \u0985\u09a8\u09c1\u09b0\u09cb\u09a7 \u09a8\u09c7\u0987"),
                null,
            )
        }
    }

    // Each card gets every holder it may open or change, so card buttons open the dialogs drawn by
    // the tab body.
    val labCard: @Composable (LabOrder) -> Unit = { o ->
        LabCardContent(cs, onChanged, team, teamErr, teamTry, busyId, scope, confirming, errorMsg, infoMsg, entering,
            releasing, releaseCancelled, viewing, invLab, billingId, declining, cancelling, withdrawing, billing)(o)
    }

    // Search hits are shown with the freshest copy from the loaded list when there is one.
    val shown = found.value?.map { f -> data?.items?.firstOrNull { it.id == f.id } ?: f }
        ?: data?.items?.filter {
            // Without a search, an order is shown when WorkQueue.labOf maps its seg to the
            // selected one and, if a source is set, LabSource.of matches it. Search hits skip both
            // filters, and with no data and no search this list is null.
            WorkQueue.labOf(it.seg) == seg && (source == null || LabSource.of(it) == source)
        }

    // The tab body is drawn inside DetailPaneScope, and it gets the same dialog holders as the
    // cards.
    DetailPaneScope {
        LabRequestsTabLambda4(
            seg, shown, codeBox, inPane, data, onSeg, err, emptyNote, moreNote, source, errorMsg, infoMsg, labCard,
            cancelling, onChanged, entering, releasing, releaseCancelled, withdrawing, confirming, declining, viewing,
            billing, billingId,
        )()
    }
}
