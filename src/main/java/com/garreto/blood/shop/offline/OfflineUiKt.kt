/*
 * Composables that decide whether a business's screen runs online or against a local offline
 * store, and that drive the offline flow around that choice. OfflineBizCard reads the shared
 * Offline scope, status and connectivity flows and passes plain values to OfflineBizCardBody,
 * which runs the register-then-open sequence. Opening writes a key into Offline.desk;
 * OfflineOverlays watches that value to show OfflineDeskScreen, which loads a store and renders
 * OfflineDeskBody. OfflineOverlays also opens the engine of each non-revoked business, syncs once
 * a minute while the app is resumed, and shows the chip and the OfflineNav receipt and device
 * screens. OfflineStatusLines turns one status into the headline and detail lines used by the
 * card, the desk and the inline view.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackButton
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.doctor.appointment.rememberResumed
import com.garreto.blood.invoice.InvoiceFeatures
import com.garreto.blood.work.FixedTabs
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

// Offline UI for the local business apps (chamber / lab / pharmacy): the
// online/offline split, the per-business entry card, the offline "desk"
// screen, the global status chip and the overlays (desk, receipt and
// registered-devices screens).

// ---- the per-business card ----

/**
 * The per-business offline card. It shows for a business already registered on
 * this phone, or offers registration when the desktop feature and this kind's
 * invoice feature are on, the host allows it and the business has an id.
 */
@Composable
fun OfflineBizCard(kind: String, bizId: String, biz: OffBiz, hostAllowed: Boolean = !Offline.isDesk()) {
    // All three flows are read in full, so this card recomposes whenever any scope, any business's
    // status or connectivity changes, not only when this business changes.
    val scopes = Offline.scopes.collectAsState().value
    val statuses = Offline.statuses.collectAsState().value
    val online = Offline.online.collectAsState().value
    // Both switches must be on: the global "desktop" feature and the invoice feature key for this
    // kind.
    val enabled = featureOn("desktop") && featureOn(InvoiceFeatures.key(kind))
    // When bookUid yields null, the card renders nothing at all, before any of the gating below
    // runs.
    val uid = Offline.bookUid(LoginGate.uid.value) ?: return
    // A scope matches only when uid, kind and bizId all match. A revoked scope is still found,
    // which is how declinedHere is told apart from never registered.
    val scope = scopes.firstOrNull { it.uid == uid && it.kind == kind && it.bizId == bizId }
    val registered = scope != null && !scope.revoked
    // Registration is offered only when both features are on, the host allows it and bizId is not
    // blank. A business that is already registered keeps its card even if those conditions later
    // fail. Example: registered=false, enabled=true, hostAllowed=false returns here and draws
    // nothing.
    if (!registered && (!enabled || !hostAllowed || bizId.isBlank())) return
    // The effect is keyed on registered and biz, so the engine open and rememberBiz run again when
    // registration turns on or the business object changes.
    LaunchedEffect(registered, biz) {
        if (!registered) return@LaunchedEffect
        // Open the local engine; any failure other than cancellation is ignored.
        try {
            Offline.engine(kind, bizId)
        } catch (t: Throwable) {
            // Ordinary cancellation of the effect is rethrown so that leaving composition stops
            // it. A timeout, itself a CancellationException subclass, is treated like any other
            // failure and swallowed.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
        }
        // This runs after the engine attempt whether or not that attempt succeeded, because the
        // catch above swallows the failure.
        Offline.rememberBiz(kind, bizId, biz)
    }
    val declinedHere = scope != null && scope.revoked
    // The status is looked up by the scope's key. It is null when there is no scope or no status
    // yet, and OfflineStatusLines then falls back to a default status.
    val status = scope?.let { statuses[it.key] }
    val enable: suspend () -> Unit = { Offline.enable(kind, bizId, biz) }
    // With no scope the desk key is empty, and OfflineOverlays reads that as opening the desk
    // without a preselected business. After activation, the lambda that runs is the one captured
    // when Activate launched, so it can still hold the pre-registration scope.
    val open: () -> Unit = { Offline.desk.value = scope?.key ?: "" }
    // The registered-devices console: offered only away from the desktop hub.
    val devices: (() -> Unit)? =
        if (enabled && bizId.isNotBlank() && !Offline.isDesk()) {
            { OfflineNav.devices.value = (kind to bizId) }
        } else null
    // registered becomes optedIn and declinedHere becomes declined, so the body needs no access to
    // Offline itself.
    OfflineBizCardBody(kind, registered, declinedHere, status, online, enable, open, devices)
}

/**
 * Everything about the business arrives as parameters. The body keeps only local state: whether
 * the consent prompt is open, the in-progress marker and the last error. All three use remember,
 * so they reset when the card leaves composition.
 */
@Composable
fun OfflineBizCardBody(
    kind: String,
    optedIn: Boolean,
    declined: Boolean,
    status: OfflineStatus?,
    online: Boolean,
    onEnable: suspend () -> Unit,
    onOpen: () -> Unit,
    devices: (() -> Unit)? = null,
) {
    val scheme = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    // busyWhat is null when idle and "turning" while activation runs. The register and device
    // buttons are disabled whenever it is non-null.
    var consent by remember { mutableStateOf(false) }
    var busyWhat by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // The kind-specific noun used in the open button and in the no-internet hint.
    val work = OfflineText.workWord(kind)

    Card(
        modifier = Modifier.fillMaxWidth().testTag("offline_card"),
        colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow),
    ) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                tr("Use offline when there's no internet", "ইন্টারনেট না থাকলে অফলাইনে কাজ করুন"),
                style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
            )
            Text(
                tr(
                    "On for this business only. Enable it on the desktop hub first. It does not mirror the full customer history.",
                    "শুধু এই ব্যবসার জন্য চালু হবে। আগে desktop hub চালু করুন। সম্পূর্ণ customer history mirror করবে না।",
                ),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )

            // A registered business shows live status lines, and a revoked one shows only the
            // revoked notice. A business that was never registered shows neither.
            if (optedIn) {
                OfflineStatusLines(status, online)
            } else if (declined) {
                Text(OfflineText.revoked(), color = scheme.error, style = MaterialTheme.typography.bodySmall)
            }

            if (error != null) {
                Text(error!!, color = scheme.error, style = MaterialTheme.typography.bodySmall)
            }

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The register button only opens the prompt and clears any old error; registration
                // itself starts from Activate below.
                if (!optedIn) {
                    TextButton(
                        onClick = { consent = true; error = null },
                        modifier = Modifier.testTag("offline_start"),
                        enabled = busyWhat == null,
                    ) { Text(tr("Register this business", "এই ব্যবসা ব্যবহার করার জন্য Register করুন")) }
                } else {
                    // Opening the desk needs no network.
                    Button(onClick = onOpen, modifier = Modifier.testTag("offline_open")) {
                        Text(tr("Open $work offline", "$work অফলাইনে খুলুন"))
                    }
                    // Managing devices is an online action.
                    if (devices != null) {
                        // This button needs to be online and idle. devices is null on the desktop
                        // hub, and there the button is not drawn at all.
                        TextButton(onClick = devices, enabled = online && busyWhat == null) {
                            Text(tr("Registered devices", "রেজিস্টার করা ডিভাইস"))
                        }
                    }
                    // This hint appears only for a registered business while offline, pointing to
                    // the desk button beside it.
                    if (!online) {
                        Text(
                            tr(
                                "No internet — open the offline $work to finish it.",
                                "ইন্টারনেট নেই — কাজ শেষ করতে অফলাইন $work খুলুন।",
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = scheme.tertiary,
                        )
                    }
                }
            }

            // The confirmation renders in place, inside the card.
            if (consent) {
                Column(
                    Modifier.fillMaxWidth().testTag("offline_consent"),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    Text(
                        when (busyWhat) {
                            "turning" -> tr("Turning offline mode on…", "অফলাইন mode চালু করা হচ্ছে…")
                            else -> tr("Turn on offline mode", "অফলাইন mode চালু করুন")
                        },
                        style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                    )
                    // While busyWhat is "turning", the warning becomes a spinner and the
                    // Cancel/Activate row below is hidden, so activation cannot be started twice
                    // from this card.
                    when (busyWhat) {
                        "turning" -> CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                        else -> Text(OfflineText.ENABLE_WARNING, style = MaterialTheme.typography.bodySmall)
                    }
                    if (busyWhat == null) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Cancel closes the prompt and clears both the busy marker and any
                            // error shown.
                            TextButton(onClick = { consent = false; busyWhat = null; error = null }) {
                                Text(tr("Cancel", "বাতিল করুন"))
                            }
                            // Busy is set before launching, so the buttons disappear at once. The
                            // coroutine runs in the card's composition scope and is cancelled if
                            // the card leaves composition.
                            TextButton(onClick = {
                                busyWhat = "turning"; error = null
                                scope.launch {
                                    try {
                                        onEnable()
                                        // Close the prompt only after registration
                                        // completed; a failure keeps it open with
                                        // the error shown.
                                        consent = false
                                        busyWhat = null
                                        // The desk opens only after onEnable has returned
                                        // normally.
                                        onOpen()
                                    } catch (t: Throwable) {
                                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                                        // The error text uses the exception message, then its
                                        // class name, then a fixed fallback. For example, an
                                        // IOException with a null message shows "IOException".
                                        error = "${t.message ?: t::class.simpleName ?: "registration failed"}"
                                        // On failure consent stays true, so the prompt remains
                                        // with Cancel and Activate back and the error shown above
                                        // the buttons.
                                        busyWhat = null
                                    }
                                }
                            }) { Text(tr("Activate", "চালু করুন")) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The status chip shown by the global overlay. A full-width pill with its own
 * "Open" affordance: error colours when something is locked or unsafe, primary
 * once everything is sent, tertiary while waiting.
 */
@Composable
fun OfflineChip(text: String, s: OfflineStatus, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // safe is true only with no revocation, gate "ok" and zero rejected and unreadable items. For
    // example, gate "clock" with nothing pending is still unsafe and drawn in error colours.
    val safe = !s.revoked && s.gate == "ok" && s.rejected <= 0 && s.unreadable <= 0
    // calm also needs online, nothing pending, no warnings and no grace warning. A status can be
    // safe but not calm: offline with 3 pending gets the tertiary colours.
    val calm = s.online && s.pending == 0 && safe && s.warnings == 0 && !s.graceWarn
    val bg = when {
        !safe -> scheme.errorContainer            // locked, rejected or unreadable
        calm -> scheme.primaryContainer          // everything sent — quiet
        else -> scheme.tertiaryContainer         // pending / no internet — just waiting
    }
    val fg = when {
        !safe -> scheme.onErrorContainer
        calm -> scheme.onPrimaryContainer
        else -> scheme.onTertiaryContainer
    }
    // The branch order decides ties. Offline with warnings shows the warning mark, not the
    // cloud-off icon. The sync icon covers online but not calm, for example pending > 0 or a grace
    // warning.
    val icon = when {
        // Unsafe states and warnings both take the warning mark.
        !safe || s.warnings > 0 -> R.drawable.ic_warning
        !s.online -> R.drawable.ic_cloud_off
        calm -> R.drawable.ic_check_circle
        else -> R.drawable.ic_sync
    }
    Surface(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = 48.dp)            // 48dp touch floor
            .testTag("offline_chip"),
        shape = RoundedCornerShape(24.dp),
        color = bg,
        contentColor = fg,
        shadowElevation = 4.dp,
    ) {
        Row(
            Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(icon, null, Modifier.size(20.dp))
            // The text takes the remaining width so the "Open" label keeps its place. Long chip
            // text wraps to two lines, then ellipsizes.
            Text(text, modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(tr("Open", "খুলুন"), style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold)
        }
    }
}

// ---- the desk: a self-contained dialog body for one business ----------------

@Composable
fun OfflineDeskBody(store: OfflineStore) {
    // Desk body for one store that is already open: a header with the name and online state, the
    // shared status lines, then three tabs whose first panel depends on the kind.
    val scope = rememberCoroutineScope()
    val s by store.status.collectAsState()
    val online by Offline.online.collectAsState()
    // The tab index is saveable, so the selected tab survives recreation. 0 is the work panel, 1
    // is receipts and any other value is problems.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val scheme = MaterialTheme.colorScheme

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Card(colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow)) {
            Row(
                Modifier.padding(14.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {

                // When safeName is blank, the header falls back to the kind's work word.
                Text(
                    if (store.safeName.isBlank()) OfflineText.workWord(store.kind)
                    else OfflineText.offlineOf(store.kind, store.safeName),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                SmallNote(if (online) tr("Online", "অনলাইন") else tr("Offline", "অফলাইন"))
            }
            Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
                OfflineStatusLines(s, online)
            }
        }

        // The work panel depends on the business kind.
        val newLabel = when (store.kind) {
            "pharmacy" -> tr("New sale", "নতুন বিক্রি")
            "lab" -> tr("New bill", "নতুন বিল")
            else -> tr("Patients", "রোগী")
        }
        // The problems badge adds warnings and rejected items; unreadable items are not counted.
        // For example, 2 warnings and 1 rejected show 3.
        val problems = s.warnings + s.rejected
        val tabs = listOf(
            PillTab(newLabel),
            PillTab(tr("Receipts", "রসিদ")),
            PillTab(tr("Problems", "সমস্যা"), count = problems),
        )
        FixedTabs(tab, tabs, { tab = it }, Modifier, true)

        when (tab) {
            // The same kind split as newLabel: "pharmacy" and "lab" get their own panels, and
            // every other kind, unknown ones included, gets the chamber panel.
            0 -> when (store.kind) {
                "pharmacy" -> OfflineSalePanel(store)
                "lab" -> OfflineLabBillPanel(store)
                else -> OfflineChamberPanel(store)
            }
            1 -> OfflineReceiptsList(store)
            else -> OfflineIssuesList(store)
        }
    }
}

/**
 * Full-screen entry. One business opens directly; several businesses get a
 * local switcher first.
 */
@Composable
fun OfflineDeskScreen(initialKey: String, onClose: () -> Unit) {
    // The screen follows the scope flow, so a business revoked while the screen is open drops out
    // of mine on the next recomposition.
    val scopes by Offline.scopes.collectAsState()
    val uid = Offline.bookUid(LoginGate.uid.value)
    val mine = scopes.filter { it.uid == uid && !it.revoked }

    FullScreenDialog(onClose) {
        // The starting key is the given key, else the only business's key, else empty. remember is
        // not keyed, so later changes to initialKey or mine do not reset the choice. With two
        // businesses and an empty key, active stays "" until one is picked.
        var active by remember { mutableStateOf(initialKey.ifBlank { mine.singleOrNull()?.key ?: "" }) }
        // An active key missing from mine gives null. Example: one business whose key was revoked
        // falls to the empty message, while two or more show the picker.
        val current = mine.firstOrNull { it.key == active }
        Column(Modifier.fillMaxSize()) {
            Surface(color = MaterialTheme.colorScheme.surface) {
                Row(
                    Modifier.statusBarsPadding().fillMaxWidth().padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    BackButton(onClose)
                    // The title falls back to "Offline work" when there is no current business or
                    // its name is blank.
                    Text(
                        if (current?.let { Offline.nameOf(it) }.isNullOrBlank()) tr("Offline work", "অফলাইন কাজ")
                        else current?.let { Offline.nameOf(it) } ?: tr("Offline work", "অফলাইন কাজ"),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            when {
                // Three cases: several businesses and none chosen shows the picker; a chosen
                // business shows its desk; anything else shows the empty message.
                current == null && mine.size > 1 -> Column(
                    Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Text(
                        tr("Choose a business to work on offline", "অফলাইনে কাজ করার ব্যবসা বেছে নিন"),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    mine.forEach { s ->
                        Card(
                            onClick = { active = s.key },
                            modifier = Modifier.fillMaxWidth().testTag("offline_pick"),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
                        ) {
                            val nm = Offline.nameOf(s).ifBlank { OfflineText.workWord(s.kind) }
                            Text(nm, modifier = Modifier.padding(14.dp).fillMaxWidth(),
                                style = MaterialTheme.typography.bodyMedium, maxLines = 2,
                                overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
                current != null -> {
                    // The store opens off the composition; the desk shows once it is ready.
                    val store by produceState<OfflineStore?>(null, current.key) {
                        value = try {
                            Offline.store(current.kind, current.bizId)
                        } catch (t: Throwable) {
                            if (t is CancellationException && t !is TimeoutCancellationException) throw t
                            null
                        }
                    }
                    store?.let { OfflineDeskBody(it) }
                }
                else -> Column(
                    Modifier.fillMaxSize().padding(24.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
                ) {
                    Text(
                        tr(
                            "No business is set up for offline work on this phone.",
                            "এই ফোনে অফলাইন কাজের জন্য কোনো ব্যবসা চালু নেই।",
                        ),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    FilledTonalButton(onClose) { Text(tr("Back", "ফিরে যান")) }
                }
            }
        }
    }
}

/**
 * Offline-or-online split. A business that never opted in (see
 * {@link OfflineBizCard}) never mounts a store here, and the online screen runs
 * as it is.
 */
@Composable
fun OfflineOr(kind: String, bizId: String, padded: Boolean = false, online: @Composable () -> Unit) {
    // Wraps one business screen. The online content runs unless this user opted the business in
    // and the device is either offline or forced local. Otherwise an inline card shows the local
    // store's status and the kind's work panel.
    val scopes by Offline.scopes.collectAsState()
    val isOnline by Offline.online.collectAsState()
    val deviceForce by Offline.forceLocal.collectAsState()
    val uid = Offline.bookUid(LoginGate.uid.value)
    // Same matching as the card: uid, kind and bizId, with revoked scopes excluded. A null uid
    // counts as not opted in.
    val optedIn = uid != null && scopes.any {
        it.uid == uid && it.kind == kind && it.bizId == bizId && !it.revoked
    }
    // No opt-in → the online screen, untouched. The device's force-local switch
    // selects the local store here even while online.
    if (!optedIn || (isOnline && !deviceForce)) { online(); return }

    // The store opens in an effect; a failure leaves it empty.
    var store by remember(kind, bizId) { mutableStateOf<OfflineStore?>(null) }
    LaunchedEffect(kind, bizId) {
        // runCatching also catches cancellation, so it is rethrown here to keep effect
        // cancellation working. Any other failure leaves store null, and the spinner then stays
        // with no error text.
        store = runCatching { Offline.store(kind, bizId) }
            .getOrElse { t ->
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                null
            }
    }
    val scheme = MaterialTheme.colorScheme
    Card(
        modifier = (if (padded) Modifier.padding(horizontal = 16.dp, vertical = 4.dp) else Modifier)
            .fillMaxWidth().testTag("offline_inline"),
        colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow),
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(kindIcon(kind), null, Modifier.size(20.dp))
                Text(kindLabel(kind), modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                SmallNote(if (isOnline) tr("Online", "অনলাইন") else tr("Offline", "অফলাইন"))
            }
            val st = store
            if (st == null) {
                Row(
                    Modifier.fillMaxWidth().padding(vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    CircularProgressIndicator(Modifier.size(16.dp), color = scheme.primary, strokeWidth = 2.dp)
                    Text(tr("Opening local data…", "স্থানীয় ডেটা খোলা হচ্ছে…"),
                        style = MaterialTheme.typography.bodyMedium)
                }
            } else {
                // Here status comes from the store's own flow, whereas the card reads it from
                // Offline.statuses.
                val status by st.status.collectAsState()
                OfflineStatusLines(status, isOnline)
                when (kind) {
                    "pharmacy" -> OfflineSalePanel(st)
                    "lab" -> OfflineLabBillPanel(st)
                    else -> OfflineChamberPanel(st)
                }
            }
        }
    }
}

/** The app-wide overlay: the chip, the desk, receipts and the devices screen. */
@Composable
fun OfflineOverlays() {
    // Each overlay below is driven by a nullable state value: null hides it, and setting a value
    // shows it.
    val scopes by Offline.scopes.collectAsState()
    val statuses by Offline.statuses.collectAsState()
    val online by Offline.online.collectAsState()
    // Unlike the card and the desk, this uses LoginGate.uid directly rather than bookUid. mine
    // includes revoked scopes, which the effect skips.
    val uid = LoginGate.uid.value
    val mine = scopes.filter { it.uid == uid }
    // Sync runs only while the app is resumed.
    val resumed = rememberResumed()

    // Opens the engine of every active business, then syncs once a minute.
    LaunchedEffect(uid, mine.size, resumed) {
        if (uid == null || mine.all { it.revoked } || !resumed) return@LaunchedEffect
        for (s in mine) {
            if (s.revoked) continue
            try {
                Offline.engine(s.kind, s.bizId)
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
            }
        }
        // The loop ends only through cancellation. Each pass reads the online value at that
        // moment, and a failed or timed-out pass is swallowed, so the next pass still runs a
        // minute later.
        while (true) {
            try {
                Offline.syncAll(Offline.online.value, 55_000L)
            } catch (t: Throwable) {
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
            }
            delay(60_000)
        }
    }

    // The chip's wording depends on "now". After a send, a short timer advances
    // it once more so the success text can expire.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // A summary exists only for a signed-in user with at least one scope, and summary itself may
    // return null. Its online flag is replaced by the live connectivity value.
    val sum = if (uid != null && mine.isNotEmpty()) Offline.summary(statuses)?.copy(online = online) else null
    // Keyed on sentAt. Each new send time resets now; when sentAt is positive, now is set again
    // 6_200 ms later. For example, a send at t recomposes the chip at t and again at about t+6.2s
    // with the later time.
    LaunchedEffect(sum?.sentAt) {
        now = System.currentTimeMillis()
        if ((sum?.sentAt ?: 0L) > 0L) {
            delay(6_200L)
            now = System.currentTimeMillis()
        }
    }
    // chip can be null, and then nothing is drawn below.
    val chip = sum?.let { OfflineText.chip(it, now) }
    // The chip shows only while it has text and no desk is open; tapping it
    // opens the desk.
    if (sum != null && chip != null && Offline.desk.value == null) {
        Box(Modifier.fillMaxSize()) {
            OfflineChip(
                chip, sum,
                modifier = Modifier.align(Alignment.BottomCenter)
                    .padding(start = 12.dp, end = 12.dp, bottom = 88.dp),
            ) { Offline.desk.value = "" }
        }
    }

    // An empty desk key opens the desk without a preselected business.
    val desk = Offline.desk.value
    // Closing sets desk back to null, which lets the chip show again.
    if (desk != null) OfflineDeskScreen(desk) { Offline.desk.value = null }

    // One receipt dialog per receipt key.
    OfflineNav.receipt.value?.let { (store, o) ->
        key(o.key) { OfflineReceiptDialog(store, o) { OfflineNav.receipt.value = null } }
    }

    // The registered-devices console, opened from the business card.
    OfflineNav.devices.value?.let { (kind, bizId) ->
        key(kind, bizId) { OfflineDevicesScreen(kind, bizId) { OfflineNav.devices.value = null } }
    }
}

// ---- status text (shared by the card and the desk) ----------------

@Composable
fun OfflineStatusLines(s: OfflineStatus?, online: Boolean) {
    // A null status is drawn as a default OfflineStatus.
    val st = s ?: OfflineStatus()
    val scheme = MaterialTheme.colorScheme
    // The first matching case wins. Revoked with 4 pending shows only the revoked text, unreadable
    // outranks gate problems, and being offline outranks syncing.
    val headline = when {
        st.revoked -> OfflineText.revoked()
        st.unreadable > 0 -> OfflineText.unreadable(st.unreadable)
        st.gate == "login_expired" -> OfflineText.expired()
        st.gate == "clock" -> OfflineText.clockWrong()
        // Example: offline with 3 pending gives "No internet — 3 saved, will send later"; the
        // Bengali text formats the count through num.
        !online && st.pending > 0 ->
            tr("No internet — ${st.pending} saved, will send later", "ইন্টারনেট নেই — ${num(st.pending)} টা জমা, পরে যাবে")
        !online -> tr("No internet — offline is ready", "ইন্টারনেট নেই — অফলাইন প্রস্তুত")
        st.syncing -> tr("Sending…", "পাঠানো হচ্ছে…")
        st.pending > 0 -> tr("${st.pending} waiting to be sent", "${num(st.pending)} টা পাঠানো বাকি")
        else -> OfflineText.allSent()
    }
    // Any gate other than "ok" counts as locked, including values not named above. Example: gate
    // "x", online, nothing pending shows the all-sent headline in error colour.
    val locked = st.revoked || st.gate != "ok" || st.unreadable > 0
    Text(
        headline,
        modifier = Modifier.testTag("offline_state"),
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.SemiBold,
        color = if (locked) scheme.error else if (online) scheme.primary else scheme.tertiary,
    )
    val lines = mutableListOf<String>()
    // The detail parts are joined with " · ", and the whole note is skipped when neither the
    // last-sync time nor the series is set.
    if (st.lastSyncAt > 0) lines += tr("Last sent ", "শেষ পাঠানো ") + timeAgo(st.lastSyncAt)
    if (st.series.isNotBlank())
        lines += tr("This phone's receipts: ", "এই ফোনের রসিদ: ") + st.series + "-…"
    if (lines.isNotEmpty()) SmallNote(lines.joinToString(" · "))
    if (st.graceWarn)
        // The grace text reuses OfflineText.chip with online forced true and pending, rejected and
        // warnings set to zero, so those counters cannot shape it. A null result draws an empty
        // line.
        Text(OfflineText.chip(st.copy(online = true, pending = 0, rejected = 0, warnings = 0)) ?: "",
            style = MaterialTheme.typography.bodySmall, color = scheme.error)
    if (st.rejected > 0)
        Text(tr(
            "${st.rejected} not accepted by the server — see \"Problems\"",
            "${num(st.rejected)} টা সার্ভার নেয়নি — \"সমস্যা\" দেখুন",
        ), style = MaterialTheme.typography.bodySmall, color = scheme.error)
    // Warnings use the tertiary colour, while rejected items above use the error colour.
    if (st.warnings > 0)
        Text(tr(
            "${st.warnings} warnings — see \"Problems\"",
            "${num(st.warnings)} টা সতর্কতা — \"সমস্যা\" দেখুন",
        ), style = MaterialTheme.typography.bodySmall, color = scheme.tertiary)
    // The last error detail, shown only while online and not revoked.
    st.lastError?.takeIf { online && !st.revoked }?.let { err ->
        Text(err, style = MaterialTheme.typography.bodySmall, color = scheme.error)
    }
}

// ---- the one business-kind wording, shared ---------------------------------

/** The icon and label for a business kind. */
internal fun kindIcon(kind: String): Int = when (kind) {
    "pharmacy" -> R.drawable.ic_storefront
    "lab" -> R.drawable.ic_local_hospital
    else -> R.drawable.ic_stethoscope
}

/**
 * The same fallback as kindIcon: any kind other than "pharmacy" or "lab" is labelled a chamber.
 */
internal fun kindLabel(kind: String): String = when (kind) {
    "pharmacy" -> tr("Pharmacy", "ফার্মেসি")
    "lab" -> tr("Lab", "ল্যাব")
    else -> tr("Chamber", "চেম্বার")
}

/**
 * Wraps an initial status in a new MutableStateFlow; each call returns a separate flow.
 */
fun offlineStatusFlow(s: OfflineStatus): MutableStateFlow<OfflineStatus> = MutableStateFlow(s)
