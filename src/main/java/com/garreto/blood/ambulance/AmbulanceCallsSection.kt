/*
 * Shows a car's calls split into new, in progress and done, and runs the driver's finish and
 * cancel actions. A reload counter drives everything: each increment re-runs the fetch from
 * AmbRequests.driver. Every action that completes bumps the counter, so the lists refresh after
 * each change. One set of state holders is shared by every row, through AmbulanceCallsItem, and by
 * the three dialogs at the end. Setting one of the finishing, confirm or cancelling holders to a
 * request opens the matching dialog, and clearing it to null closes the dialog. DoneTripCard draws
 * a single finished trip, and AmbulanceAvailabilityContent shows a duty switch for each car.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.PillTabs
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Areas
import com.garreto.blood.invoice.AmbFinishDialog
import com.garreto.blood.invoice.InvoiceFeatures
import com.garreto.blood.invoice.InvoiceText
import com.garreto.blood.work.OneLineEmpty
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** The three segments of the calls list, as the work menu names them. */
private val CALL_SEGS = listOf("new", "active", "done")

/**
 * The calls a car's people see: new calls to answer, the trips in progress and the ones finished
 * in the last day. [carLabels] names the cars; [onLiveIds] gets the keys of the finished trips
 * shown here, so the trip history below leaves them out; [callId] comes first in its list.
 * [driver] is the driver's own view of one car.
 */
@Composable
fun AmbulanceCallsSection(
    carLabels: Map<String, String>,
    tab: String? = null,
    onLiveIds: (Set<String>) -> Unit = {},
    callId: String? = null,
    onBack: () -> Unit = {},
    driver: Boolean = false,
    initialList: AmbDriverList? = null,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    // Starts with initialList, which may be null. It stays null until the first fetch succeeds.
    val list = remember { mutableStateOf(initialList) }
    val busy = remember { mutableStateOf<String?>(null) }
    // Each non-null request here opens a dialog: finishing opens AmbFinishDialog, confirmFinish
    // opens the confirm alert, and cancelling opens the reason dialog.
    val finishing = remember { mutableStateOf<AmbDriverReq?>(null) }
    val confirmFinish = remember { mutableStateOf<AmbDriverReq?>(null) }
    val cancelling = remember { mutableStateOf<AmbDriverReq?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    // Every increment re-runs the loading effect below. Both the retry row and every completed
    // action increment it.
    val reload = remember { mutableIntStateOf(0) }
    val fares = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    // Keyed on tab, a new tab value resets the segment. A null tab or one outside CALL_SEGS starts
    // on "new". For example, "done" selects done, and "x" selects new.
    val callSeg = remember(tab) { mutableStateOf<String?>(tab?.takeIf { it in CALL_SEGS } ?: "new") }
    val invAmb = InvoiceFeatures.biz("ambulance")

    // A failed fetch keeps the previous list and only sets the message. With a list on screen, the
    // error shows above the rows. With no list yet, the retry row is shown instead.
    LaunchedEffect(reload.intValue) {
        // A list handed in is shown as is until the first reload.
        if (initialList != null && reload.intValue == 0) return@LaunchedEffect
        try {
            list.value = AmbRequests.driver()
            errorMsg.value = null
        } catch (e: Throwable) {
            // Real cancellation is rethrown so the effect stops when the screen leaves. A timeout
            // is also a CancellationException, but it is reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
    }
    val l = list.value
    // Keyed on the list object, so every newly fetched list reports the keys of its finished trips
    // again.
    LaunchedEffect(l) { if (l != null) onLiveIds(l.done.map { it.key }.toSet()) }

    Column(Modifier.fillMaxWidth().testTag("amb_calls"), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        val seg = callSeg.value ?: "new"
        // Only status "open" counts as new. Every other status in items, including unexpected
        // ones, is shown as in progress. Finished trips come from l.done, not from items.
        val segOf = { r: AmbDriverReq -> if (r.status == "open") "new" else "active" }
        // indexOf returns -1 for an unknown segment, and coerceAtLeast maps that to the first tab.
        // Until a list loads, both counts are 0. The Done tab shows no count.
        PillTabs(
            CALL_SEGS.indexOf(seg).coerceAtLeast(0),
            listOf(
                PillTab(tr("New", "নতুন"), count = l?.items?.count { segOf(it) == "new" } ?: 0),
                PillTab(tr("In progress", "চলছে"), count = l?.items?.count { segOf(it) == "active" } ?: 0),
                PillTab(tr("Done", "শেষ")),
            ),
            { callSeg.value = CALL_SEGS[it] },
        )
        InfoText(infoMsg.value)
        if (l == null) {
            val err = errorMsg.value
            if (err != null) LoadFailedRow(err, { reload.intValue++ }) else LoadingRow()
        } else {
            ErrorText(errorMsg.value)
            // The sort puts true before false and keeps the rest in order. For example, [a, b, c]
            // with callId b becomes [b, a, c]. A null callId matches nothing, so the order stays
            // as fetched.
            val shown = (if (seg == "done") l.done else l.items.filter { segOf(it) == seg })
                .sortedByDescending { it.id == callId }
            if (shown.isEmpty()) OneLineEmpty(
                if (seg == "done") AmbCallText.noneDone() else tr("No calls now", "এখন কোনো ডাক নেই"),
            )
            // Built once per composition with all the shared state, then called once for each
            // shown request.
            val item = AmbulanceCallsItem(
                carLabels, driver, invAmb, cs, busy, finishing, confirmFinish, scope, onBack,
                errorMsg, infoMsg, reload, context, cancelling, fares, callSeg,
            )
            // key(r.key) ties each row's remembered state to its request rather than its position,
            // so reordering does not swap state between rows.
            shown.forEach { r -> key(r.key) { item(r) } }
        }
    }

    confirmFinish.value?.let { r ->
        AlertDialog(
            onDismissRequest = { confirmFinish.value = null },
            confirmButton = {
                AmbulanceCallsSectionConfirmButton(scope, onBack, driver, r, context, confirmFinish, infoMsg, busy, errorMsg, reload)()
            },
            dismissButton = { AmbulanceCallsSectionDismissButton(confirmFinish)() },
            title = { Text(tr("Finish this trip?", "ট্রিপ শেষ করবেন?")) },
        )
    }
    // A successful finish closes the dialog and reloads, so the trip moves to its new segment.
    finishing.value?.let { r ->
        AmbFinishDialog(r, onDismiss = { finishing.value = null }, onDone = {
            finishing.value = null
            reload.intValue++
        })
    }
    cancelling.value?.let { r ->
        ReasonDialog(tr("Why can't you go?", "কেন যেতে পারছেন না?"), driverReasons(), { cancelling.value = null }) { reason ->
            AmbRequests.cancel(r.id, reason)
            cancelling.value = null
            reload.intValue++
        }
    }
}

/** A finished trip, small: when, where to where, the car and the fare; a receipt can still be given. */
@Composable
internal fun DoneTripCard(
    r: AmbDriverReq,
    carName: String,
    forPatient: Boolean,
    canReceipt: Boolean,
    shareEnabled: Boolean,
    onShare: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    Surface(Modifier.fillMaxWidth().testTag("amb_done_${r.id}"), RoundedCornerShape(16.dp), cs.surfaceContainerLow) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The close time is formatted in Bangla or English according to isBangla().
            Text(
                AmbCallText.finished() + " · " + InvoiceText.dateTime(r.closedAt, isBangla()),
                style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
            )
            IconLine(
                R.drawable.ic_map,
                Areas.label(r.district, r.upazilaId, null) + (if (r.destLabel.isNotBlank()) " → ${r.destLabel}" else ""),
            )
            if (carName.isNotBlank()) IconLine(R.drawable.ic_ambulance, carName)
            // The driver's name is hidden on the patient's own card.
            if (!forPatient) r.driverName?.let { IconLine(R.drawable.ic_badge, AmbCallText.driver(it)) }
            r.agreedFare?.let { Text(TripText.fare(it), fontWeight = FontWeight.SemiBold) }
            // Once an invoice id exists, the card shows that a receipt was given and offers no
            // button. Otherwise the button appears only when canReceipt is true, and it is enabled
            // only when shareEnabled is true.
            if (r.invoiceId.isNotBlank()) Text(AmbCallText.receiptGiven(), color = cs.primary)
            else if (canReceipt) TextButton(
                onClick = onShare, enabled = shareEnabled,
                modifier = Modifier.heightIn(min = 48.dp).testTag("amb_receipt_${r.id}"),
            ) { Text(AmbCallText.receipt()) }
        }
    }
}

/** The driver's duty switch for each car: free for calls or not. */
@Composable
fun AmbulanceAvailabilityContent(cars: List<Ambulance>, onDutyChanged: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        cars.forEach { car ->
            if (cars.size > 1) Text(carLabel(car), fontWeight = FontWeight.SemiBold)
            CarFreeControl(car, onDutyChanged)
        }
    }
}
