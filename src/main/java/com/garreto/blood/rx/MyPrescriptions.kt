/*
 * Shows the member's prescriptions in status tabs, together with a photo-order status card, a
 * claim-code dialog and a prescription detail dialog. The body loads the list through the injected
 * load function and loads it again whenever a reload counter is bumped. Deep-link values read from
 * RxNav (a prescription id and a photo job id) are handled by effects that wait while RxNav.open
 * is set and clear their RxNav field once acted on. Dialog callbacks report back either by bumping
 * the reload counter or by swapping one refreshed row into the list. RxPhotoStatusCard keeps its
 * own order list and fetches it again whenever the body bumps photoCheckTick.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.garreto.blood.R
import com.garreto.blood.account.CareMode
import com.garreto.blood.account.HealthConsentPrompt
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.DetailPaneScope
import com.garreto.blood.core.ui.EmptyState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.LocalDetailPane
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.PillTabs
import com.garreto.blood.core.ui.readableWidth
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * The member's own prescriptions, filtered by status tabs.
 */
@Composable
fun MyPrescriptionsScreen(
    profile: Profile,
    onBack: () -> Unit,
    load: suspend () -> List<Rx> = { RxApi.mine() },
) {
    DetailPaneScope {
        // The load function is passed through unchanged, so a caller can supply its own list
        // source in place of the RxApi.mine() default.
        MyPrescriptionsBody(profile, onBack, load)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MyPrescriptionsBody(
    profile: Profile,
    onBack: () -> Unit,
    load: suspend () -> List<Rx>,
) {
    val pane = LocalDetailPane.current
    HealthConsentPrompt()

    // Null means not loaded yet: RxCurrent shows a loader and every tab count is 0. A failed first
    // load leaves it null, so the loader stays up beside the error.
    var list by remember { mutableStateOf<List<Rx>?>(null) }
    // Each increment restarts the loading effect below; it is bumped when the detail closes and
    // after a claim.
    var reload by remember { mutableIntStateOf(0) }
    var error by remember { mutableStateOf<String?>(null) }
    // Confirmation shown after prescriptions were added by code.
    var notice by remember { mutableStateOf<String?>(null) }
    // While non-null, the detail dialog for this prescription is shown.
    var openRx by remember { mutableStateOf<Rx?>(null) }
    var showClaim by remember { mutableStateOf(false) }
    // Job id whose photo RxPhotoStatusCard shows full screen.
    var openPhotoId by remember { mutableStateOf<String?>(null) }
    // Only the selected tab is saveable and survives recreation; the list and dialog flags are
    // fetched or reset again.
    var tab by rememberSaveable { mutableStateOf(RxTab.ACTIVE) }
    // Runs once with reload at 0 and again for each increment; a run still in flight is cancelled
    // when the key changes, and that plain CancellationException is rethrown.
    LaunchedEffect(reload) {
        try {
            list = load()
            // The error is cleared only on success, so a failed reload keeps the previous list and
            // shows the error above it.
            error = null
        } catch (ce: CancellationException) {
            // Real cancellation propagates; a timeout counts as a load error.
            if (ce !is TimeoutCancellationException) throw ce
            error = ce.userText()
        } catch (t: Throwable) {
            error = t.userText()
        }
    }
    // These values are passed as effect keys below, so the effects run again when a recomposition
    // sees a new value.
    val rxDeepLink = RxNav.rxId.value
    val pendingOpen = RxNav.open.value
    val snack = remember { SnackbarHostState() }
    // The photo status to highlight, set by the photo deep-link.
    var photoHighlightId by remember { mutableStateOf<String?>(null) }
    // Bumped by the photo deep-link so the photo status re-checks itself.
    var photoCheckTick by remember { mutableIntStateOf(0) }
    val photoDeepLink = RxNav.photo.value
    // Photo deep-link: highlight that photo's status, unless another
    // screen is still to be opened first.
    LaunchedEffect(photoDeepLink, pendingOpen) {
        // With no photo job id in the link there is nothing to do.
        val jobId = photoDeepLink ?: return@LaunchedEffect
        // The link stays in RxNav while another screen is pending; because pendingOpen is a key,
        // the effect runs again once it clears.
        if (pendingOpen != null) return@LaunchedEffect
        // Cleared before acting so the same link is not handled a second time.
        RxNav.photo.value = null
        photoHighlightId = jobId
        // The tick also rises when the same job id arrives again, so the status card refetches its
        // orders even though highlight did not change.
        photoCheckTick++
    }
    // Photo orders are offered only to the member, not while acting for another.
    val owner = CareMode.asUid.value == null
    // Scope of the composition rather than of any effect, used for work that must finish even if
    // the effect that started it restarts.
    val scope = rememberCoroutineScope()
    // A prescription deep-link opens its detail: the already-loaded row,
    // or a direct fetch when it isn't in the list.
    LaunchedEffect(rxDeepLink, list, pendingOpen) {
        val id = rxDeepLink
        if (id == null || pendingOpen != null) return@LaunchedEffect
        val rows = list ?: return@LaunchedEffect
        // Cleared before the lookup so later list reloads, which restart this effect, do not
        // reopen the detail.
        RxNav.rxId.value = null
        scope.launch {
            // For example, an id already in the loaded rows opens with no network call, while a
            // missing id is fetched with RxApi.get(id).
            val found = rows.firstOrNull { it.id == id }
                ?: try {
                    // A failed fetch, including a timeout, gives null and so shows the snackbar;
                    // real cancellation is still rethrown.
                    RxApi.get(id)
                } catch (ce: CancellationException) {
                    if (ce !is TimeoutCancellationException) throw ce
                    null
                } catch (_: Throwable) {
                    null
                } // not found — fall through to the message
            // showSnackbar suspends in the screen's scope, so a change to any key does not cancel it.
            if (found != null) openRx = found
            else snack.showSnackbar(tr(
                "This prescription can't be opened \u2014 it may have been deleted",
                "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8\u099f\u09be \u0996\u09cb\u09b2\u09be \u09af\u09be\u099a\u09cd\u099b\u09c7 \u09a8\u09be \u2014 \u09b9\u09af\u09bc\u09a4\u09cb \u09ae\u09c1\u099b\u09c7 \u09ab\u09c7\u09b2\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
            ))
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(tr("My prescriptions", "প্রেসক্রিপশন")) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        AppIcon(R.drawable.ic_arrow_back, tr("Back", "ফিরে যান"))
                    }
                },
                actions = {
                    // Opens the claim-code dialog.
                    IconButton(onClick = { showClaim = true }) {
                        AppIcon(
                            R.drawable.ic_add,
                            tr(
                                "Add a prescription by code",
                                "কোড দিয়ে প্রেসক্রিপশন যোগ করুন",
                            ),
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .readableWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // error is a delegated property, so Kotlin cannot smart-cast it after the null check
            // and needs the !! here.
            if (error != null) ErrorText(error!!)
            notice?.let {
                Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodyMedium)
            }
            // Only the entry card depends on owner; the status card below is composed in either
            // mode.
            if (owner) PhotoEntryCard()

            RxPhotoStatusCard(
                jobId = openPhotoId,
                highlight = photoHighlightId,
                checkTick = photoCheckTick,
                onOpen = { openPhotoId = it },
                onDismiss = {
                    openPhotoId = null
                    photoHighlightId = null
                },
            )

            // Counts are recomputed only when the list changes. For example, five loaded rows with
            // two in ACTIVE give that tab a count of 2; a null list gives 0 for every tab.
            RxTabs(tab, remember(list) {
                RxTab.entries.associateWith { t -> list?.count { RxStateText.inTab(it, t) } ?: 0 }
            }) { tab = it }

            // RxCurrent gets the full list and filters by tab itself.
            RxCurrent(
                list, tab,
                onOpen = { openRx = it },
                onReload = { reload++ },
            )
        }
    }

    // key(rx.id) discards the dialog's remembered state when a different prescription is opened.
    openRx?.let { rx ->
        key(rx.id) {
            // Closing the detail also reloads the whole list, so changes made in the dialog show
            // up in the rows.
            RxDetailDialog(rx, false, {
                openRx = null
                reload++
            }, p = profile) { id ->
                // Refresh the changed prescription in the list and in the open detail.
                scope.launch {
                    // If the refresh fails, the old row stays as it is and nothing is reported.
                    val fresh = try {
                        RxApi.get(id)
                    } catch (ce: CancellationException) {
                        if (ce !is TimeoutCancellationException) throw ce
                        null
                    } catch (_: Throwable) {
                        null
                    } ?: return@launch
                    // Only the matching row is replaced; a list that is still null stays null.
                    list = list?.map { if (it.id == id) fresh else it }
                    // The detail is updated only if it is still open on the same id, since it may
                    // have been closed or switched while the fetch ran.
                    if (openRx?.id == id) openRx = fresh
                }
            }
        }
    }
    // Composed only once the list has loaded, and it receives the loaded rows.
    list?.let { MedAlarmStalePrompt(it) }

    if (showClaim) {
        // On success the dialog closes, the notice is set and the list reloads. A count of 0 or 1
        // gets the singular message; for example, 3 gives "Added 3 prescriptions".
        RxClaimDialog(profile, onDismiss = { showClaim = false }, onAdded = { count ->
            showClaim = false
            notice = if (count <= 1) {
                tr(
                    "Prescription added",
                    "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09af\u09cb\u0997 \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                )
            } else {
                tr(
                    "Added $count prescriptions",
                    num(count) + "\u099f\u09be \u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09af\u09cb\u0997 \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                )
            }
            reload++
        })
    }
}

/** Entry card that opens the online pharmacy photo order. */
@Composable
internal fun PhotoEntryCard() {
    // The tap is handed to RxNav instead of changing any state on this screen.
    Card(
        onClick = { RxNav.openPharmacyOnline() },
        modifier = Modifier
            .fillMaxWidth()
            .testTag("rx_photo_entry"),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                R.drawable.ic_photo_camera,
                null,
                Modifier.size(22.dp),
                MaterialTheme.colorScheme.onSecondaryContainer,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                text = PhotoOrderText.pageCard(),
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSecondaryContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
            AppIcon(
                R.drawable.ic_chevron_right,
                null,
                Modifier.size(20.dp),
                MaterialTheme.colorScheme.onSecondaryContainer,
            )
        }
    }
}

/** Adds prescriptions by a claim code; reports how many were added. */
@Composable
fun RxClaimDialog(profile: Profile, onDismiss: () -> Unit, onAdded: (Int) -> Unit) {
    // The scope goes to the confirm button so the claim call is not tied to a single composition.
    val scope = rememberCoroutineScope()
    // These values are kept as MutableState objects rather than delegates so ClaimForm and
    // ClaimConfirmButton can read and write the same holders.
    val code = remember { mutableStateOf("") }
    // While acting for someone else the phone starts empty and the field asks for theirs.
    val actingName = CareMode.name.value.takeIf { CareMode.asUid.value != null }
    val phone = remember { mutableStateOf(if (actingName == null) profile.phone else "") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // While busy, both dismissing from outside and the Cancel button are blocked, so the dialog
    // cannot close in the middle of a claim.
    FormDialog(
        tr("Add a prescription", "প্রেসক্রিপশন যোগ করুন"),
        { if (!busy.value) onDismiss() },
        { ClaimForm(code, phone, actingName, error) },
        { ClaimConfirmButton(scope, onAdded, busy, error, code, phone) },
        {
            TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) }
        },
    )
}

@Composable
internal fun RxTabs(selected: RxTab, counts: Map<RxTab, Int>, onSelect: (RxTab) -> Unit) {
    // Tabs are shown in enum order, so a tapped index maps straight back through RxTab.entries.
    PillTabs(
        RxTab.entries.indexOf(selected),
        RxTab.entries.map { PillTab(RxStateText.tabLabel(it, counts[it] ?: 0)) },
        { onSelect(RxTab.entries[it]) },
        // The bar runs edge-to-edge: undo the page's 16dp horizontal
        // padding for this row only.
        Modifier
            .layout { measurable, constraints ->
                val pad = 16.dp.roundToPx()
                // The allowed width grows by two paddings and minWidth drops to 0. For example,
                // with pad at 42 px and a 1000 px limit, the bar may measure up to 1084 px.
                val p = measurable.measure(constraints.copy(
                    minWidth = 0,
                    maxWidth = constraints.maxWidth + pad * 2,
                ))
                // It reports two paddings less than its size to the parent and is placed pad
                // pixels to the left, so it overhangs both edges by the page padding.
                // coerceAtLeast keeps a very narrow child from giving a negative width.
                layout(
                    (p.width - pad * 2).coerceAtLeast(0),
                    p.height,
                ) { p.place(-pad, 0) }
            }
            .testTag("rx-tabs"),
    )
}

/** The prescriptions of [tab], newest first; a tap opens the detail. */
@Composable
private fun RxCurrent(list: List<Rx>?, tab: RxTab, onOpen: (Rx) -> Unit, onReload: () -> Unit) {
    // Newest first by createdAt; a null list stays null here and selects the loader below.
    val shown = list?.filter { RxStateText.inTab(it, tab) }?.sortedByDescending { it.createdAt }
    when {
        shown == null -> LoadingBox()
        shown.isEmpty() -> EmptyState(R.drawable.ic_medication, tr("No prescriptions.", "কোনো ব্যবস্থাপত্র নেই।"))
        else -> shown.forEach { rx -> key(rx.id) { RxListCard(rx, false) { onOpen(rx) } } }
    }
}

/** The member's photo orders, newest first; [jobId]'s photo opens full screen, [highlight] is marked. */
@Composable
private fun RxPhotoStatusCard(
    jobId: String?, highlight: String?, checkTick: Int,
    onOpen: (String) -> Unit, onDismiss: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val scheme = MaterialTheme.colorScheme
    // Starts empty, so no order cards show until the first fetch succeeds; a failed fetch keeps
    // the last orders and shows the error.
    var orders by remember { mutableStateOf<List<PhotoOrder>>(emptyList()) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    // Refetches when the body bumps checkTick and after each successful order action.
    LaunchedEffect(checkTick, reload) {
        try {
            orders = RxNet.photoOrders()
            error = null
        } catch (ce: CancellationException) {
            if (ce !is TimeoutCancellationException) throw ce
            error = ce.userText()
        } catch (t: Throwable) {
            error = t.userText()
        }
    }
    // Runs one order call, then reloads the list.
    fun act(call: suspend () -> Any?) {
        // Launched in the card's scope so the call keeps running after the click handler returns.
        scope.launch {
            // busy is passed to every order card while a call is running.
            busy = true
            error = null
            try {
                call()
                // The list is reloaded only after the call succeeds.
                reload++
            } catch (ce: CancellationException) {
                if (ce !is TimeoutCancellationException) throw ce
                error = ce.userText()
            } catch (t: Throwable) {
                error = t.userText()
            } finally {
                // Reset in finally so busy also clears after a failure or a cancellation.
                busy = false
            }
        }
    }
    error?.let { ErrorText(it) }
    orders.forEach { o ->
        key(o.id) {
            Card(
                Modifier.fillMaxWidth().testTag("photo_order"),
                colors = CardDefaults.cardColors(if (o.id == highlight) scheme.secondaryContainer else scheme.surfaceContainerLow),
            ) {
                // A got answer is sent as "yes" or "no"; withdraw calls withdrawPhoto. Both go
                // through act, so each reloads the list afterwards.
                with(PhotoOrderCardContent(o, busy, { got -> act { RxNet.orderGot(o.id, if (got) "yes" else "no") } },
                    scheme, { onOpen(o.id) }, { act { RxNet.withdrawPhoto(o.id) } })) { invoke() }
            }
        }
    }
    if (jobId != null) {
        // Turning off the platform default width lets the photo viewer use the full screen width.
        Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            PhotoViewDialog(jobId, 0, 1, onDismiss)
        }
    }
}
