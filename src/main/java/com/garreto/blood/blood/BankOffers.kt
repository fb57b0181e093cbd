/*
 * Composables for the bank or organization side of blood-request offers, and for the requester's
 * view of the banks that answered. BankRequestsPane loads the "near" or "told" list through
 * BankOffersApi and hands it to WorkListDetail, which draws each row with BankRequestRow and the
 * picked request with BankRequestDetail. The detail sends answers through bankRequestDetailAct,
 * which runs one at a time and reports back to the pane. A changed request replaces its entry in
 * the pane's list through onChanged, and a 404 goes to onGone, which clears the selection and
 * reloads. RequestOffersSection shows the requester the banks that answered. Every load skips the
 * network while a handed-in initial list is unused, reloads when a counter is bumped, and rethrows
 * cancellations other than timeouts.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.BloodComponent
import com.garreto.blood.core.Features
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.BloodRequest
import com.garreto.blood.core.data.Districts
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BloodGroupBadge
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoLine
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SectionTitle
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.work.LocalWorkKey
import com.garreto.blood.work.WorkListDetail
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/** The bank's list of requests ("near" or "told"), with the picked one's offer form beside it. */
@Composable
fun BankRequestsPane(
    bankId: String,
    org: Boolean,
    sub: String,
    onMembers: ((String) -> Unit)? = null,
    initial: List<BankRequest>? = null,
) {
    // These states are reset whenever bankId or sub changes. items starts as the handed-in list,
    // and a failed load sets it back to null.
    val items = remember(bankId, sub) { mutableStateOf(initial) }
    val err = remember(bankId, sub) { mutableStateOf<String?>(null) }
    // The message from the last vanished request stays in the toolbar across reloads; only a
    // change of bankId or sub clears it.
    val goneMsg = remember(bankId, sub) { mutableStateOf<String?>(null) }
    // Bumped to force a reload, also when an initial list was handed in.
    val bump = remember { mutableIntStateOf(0) }
    val workKey = LocalWorkKey.current.id
    // The first selection is the id from LocalWorkKey, which may be null. It survives recreation
    // and resets when sub changes.
    val selected = rememberSaveable(sub) { mutableStateOf<String?>(workKey) }

    LaunchedEffect(bankId, sub, bump.intValue) {
        // With an initial list and no bump yet, the first run keeps that list and makes no call; a
        // retry or onGone bump loads from the server.
        if (initial != null && bump.intValue == 0) return@LaunchedEffect
        val result = try {
            // Only "told" calls mine; any other sub, including "near", calls near.
            Result.success(if (sub == "told") BankOffersApi.mine(bankId) else BankOffersApi.near(bankId))
        } catch (e: Throwable) {
            // A timeout counts as a failed load; any other cancellation belongs to the effect.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // Wrapping both outcomes in a Result keeps the state updates in one place below.
            Result.failure(e)
        }
        // On failure the list is dropped, so the pane shows the error instead of stale rows.
        result
            .onSuccess { items.value = it; err.value = null }
            .onFailure { err.value = it.userText(); items.value = null }
    }

    // Rows are keyed by request id, and the label joins patient group and bags text with a middle
    // dot. onChanged swaps in the entry with the same id and keeps the order; a null list stays
    // null. onGone shows the message, clears the selection and bumps the counter to reload.
    WorkListDetail(
        items.value,
        { it.r.id },
        selected.value,
        { selected.value = it },
        { "${it.r.patientGroup} · ${OfferText.bags(it.r.bags)}" },
        if (sub == "told") OfferText.emptyTold() else OfferText.emptyNear(),
        Modifier.testTag("bank_requests_$sub"),
        error = err.value,
        onRetry = { bump.intValue++ },
        toolbar = {
            SmallNote(OfferText.note(org))
            ErrorText(goneMsg.value)
        },
        row = { x, isSelected, click -> BankRequestRow(x, sub, isSelected, click) },
        pick = OfferText.pick(),
    ) { x ->
        BankRequestDetail(
            x, bankId, org, sub, onMembers,
            onChanged = { changed ->
                items.value = items.value?.map { if (it.r.id == changed.r.id) changed else it }
            },
            onGone = { msg ->
                goneMsg.value = msg
                selected.value = null
                bump.intValue++
            },
        )
    }
}

/**
 * One list card per request, drawn with secondaryContainer when it is the selected one.
 */
@Composable
private fun BankRequestRow(x: BankRequest, sub: String, selected: Boolean, onClick: () -> Unit) {
    val cs = MaterialTheme.colorScheme
    val r = x.r
    // FlowRow wraps the status chips under on a narrow phone, so they can't push the text column out.
    Card(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .testTag("bank_request_${r.id}"),
        colors = CardDefaults.cardColors(
            containerColor = if (selected) cs.secondaryContainer else cs.surfaceContainerLow,
        ),
    ) {
        Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.Top) {
            BloodGroupBadge(r.patientGroup, 44.dp)
            Spacer(Modifier.width(12.dp))
            // The weight gives the text column all the width left after the badge and spacer.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Bags lead; the component is dropped when it's whole blood.
                val bags = OfferText.bags(r.bags)
                // For whole blood the title is just the bags text. Any other component gives "bags
                // · label".
                val component = BloodComponent.label(r.component).takeUnless { r.component == "whole_blood" }
                Text(
                    listOfNotNull(bags, component).joinToString(" · "),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                )
                if (r.hospital.isNotBlank()) {
                    Text(r.hospital, style = MaterialTheme.typography.bodyMedium, maxLines = 1)
                }
                // requestArea returns an empty string when there is neither a district label nor a
                // distance, and then no note is drawn.
                val area = requestArea(r, x.km).takeIf { it.isNotBlank() }
                if (area != null) SmallNote(area)
                SmallNote(OfferText.needed(Rules.formatNeeded(r)))
                // The "told" pane says when we answered; the others show our stock note.
                if (sub == "told") {
                    SmallNote(OfferText.toldAgo(timeAgo(x.answeredAt)))
                } else {
                    // Without a stock value nothing is drawn here.
                    x.stock?.let { SmallNote(OfferText.yourStock(it)) }
                }
                // The told chip appears only outside the "told" pane and only when answered is
                // set. The closed chip appears when the request isn't open, so both can show
                // together.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    if (sub != "told" && x.answered != null)
                        Tag(OfferText.toldLine(), cs.primaryContainer, cs.onPrimaryContainer)
                    if (!x.open)
                        Tag(OfferText.closed(), cs.surfaceVariant, cs.onSurfaceVariant)
                }
            }
        }
    }
}

/**
 * The offer form, for a bank or ([org]) an organization answering for a blood group.
 *
 * The members action is gated by the `org_members` flag and shown only to an organization,
 * for a request with a patient group.
 */
@Composable
internal fun BankRequestDetail(
    x: BankRequest,
    bankId: String,
    org: Boolean,
    sub: String,
    onMembers: ((String) -> Unit)?,
    onChanged: (BankRequest) -> Unit,
    onGone: (String?) -> Unit,
) {
    // Work launched here is cancelled when the detail leaves the composition.
    val scope = rememberCoroutineScope()
    // These states are keyed on the request id, so picking another request starts with no busy
    // flag, no messages and no open dialog.
    val busy = remember(x.r.id) { mutableStateOf(false) }
    val err = remember(x.r.id) { mutableStateOf<String?>(null) }
    val info = remember(x.r.id) { mutableStateOf<String?>(null) }
    // Only the withdraw-confirm dialog's open-flag; the fact that we've offered lives on the request.
    val asking = remember(x.r.id) { mutableStateOf(false) }
    val r = x.r

    // Opening the dialog also clears the error from an earlier try.
    fun clearErrAndAsk() { err.value = null; asking.value = true }

    // The dialog can't be dismissed while an answer is in flight.
    fun releaseAsking() { if (!busy.value) asking.value = false }

    // Runs one answer at a time. A 404 means the request is gone: the parent gets the message.
    fun act(done: String?, block: suspend () -> BankRequest) =
        bankRequestDetailAct(scope, busy, err, info, onChanged, onGone, asking, done, block)

    Column(
        Modifier.fillMaxWidth().testTag("bank_request_detail"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Card(
            Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
        ) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    BloodGroupBadge(r.patientGroup, 56.dp)
                    Spacer(Modifier.width(14.dp))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                        Text(OfferText.bags(r.bags), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Text(BloodComponent.label(r.component), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    }
                    if (!x.open) Tag(OfferText.closed(), MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.colorScheme.onSurfaceVariant)
                }
                if (r.hospital.isNotBlank()) InfoLine(R.drawable.ic_local_hospital, tr("Hospital", "হাসপাতাল"), r.hospital)
                // Unlike the row, the area line is always drawn, even when requestArea is empty.
                InfoLine(R.drawable.ic_location_on, tr("Area", "এলাকা"), requestArea(r, x.km))
                InfoLine(R.drawable.ic_calendar_month, tr("Needed by", "কবে লাগবে"), Rules.formatNeeded(r))
                // The "told" pane says when we answered; the others show our stock note.
                if (sub == "told") {
                    SmallNote(OfferText.toldAgo(timeAgo(x.answeredAt)))
                } else {
                    x.stock?.let { SmallNote(OfferText.yourStock(it)) }
                }
            }
        }

        // A non-null answered picks the first branch. When act hands back a request with answered
        // set, the form switches from the offer button to the told line.
        val told = x.answered
        when {
            // Already answered: say so, and offer a withdrawal while the request is still open.
            told != null -> {
                Text(
                    OfferText.toldLine(),
                    Modifier.testTag("bank_offer_told"),
                    style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold,
                )
                // A withdrawal is offered only while the request is open.
                if (x.open) {
                    OutlinedButton(
                        { clearErrAndAsk() }, Modifier.heightIn(min = 48.dp).testTag("bank_offer_withdraw"),
                        enabled = !busy.value,
                    ) { ButtonContent(false, OfferText.takeBack(), R.drawable.ic_undo) }
                }
            }
            else -> {
                Button(
                    {
                        // On success the text from OfferText.sent() is shown, and the returned
                        // request goes to onChanged.
                        act(OfferText.sent()) { bankRequestDetailOfferSuspend(bankId, r, x, org) }
                    },
                    Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("bank_offer"),
                    enabled = !busy.value,
                ) { ButtonContent(busy.value, OfferText.offer(org), R.drawable.ic_check_circle) }
            }
        }

        InfoText(info.value)
        ErrorText(err.value)

        // The confirm button gets the same state holders act uses. bankRequestDetailAct sets
        // asking to false when it finishes, which closes this dialog.
        if (asking.value) {
            AlertDialog(
                onDismissRequest = { releaseAsking() },
                confirmButton = { BankRequestDetailWithdrawButton(busy, err, info, scope, onChanged, onGone, asking, bankId, r, x) },
                dismissButton = { BankRequestDetailAskButton(busy.value, asking) },
                title = { Text(OfferText.takeBackAsk()) },
                text = { Text(OfferText.takeBackBody()) },
            )
        }

        // The members action needs an organization, a handler, the org_members flag and a
        // non-blank patient group.
        if (org && onMembers != null && Features.on("org_members") && r.patientGroup.isNotBlank()) {
            TextButton(
                { onMembers(r.patientGroup) }, Modifier.heightIn(min = 48.dp).testTag("bank_request_members"),
            ) { ButtonContent(false, OfferText.seeMembers(r.patientGroup), R.drawable.ic_group_round) }
        }
    }
}

/** The banks that answered a request, shown to its requester while the request is active. */
@Composable
fun RequestOffersSection(r: BloodRequest, initial: List<BankOffer>? = null) {
    // With the flag off or an inactive request, nothing is remembered, loaded or shown.
    if (!Features.on("bank_offers") || !r.isActive) return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The list and failure flag reset when the request id changes. bump is not keyed, so once
    // bumped, a new request loads even with an initial list.
    val items = remember(r.id) { mutableStateOf(initial) }
    val failed = remember(r.id) { mutableStateOf(false) }
    // Bumped by the retry row to force a reload.
    val bump = remember { mutableIntStateOf(0) }

    LaunchedEffect(r.id, bump.intValue) {
        if (initial != null && bump.intValue == 0) return@LaunchedEffect
        // Clearing the flag first hides the retry row while the reload runs.
        failed.value = false
        val result = try {
            Result.success(BankOffersApi.ofRequest(r.id))
        } catch (e: Throwable) {
            // A timeout counts as a failed load; any other cancellation belongs to the effect.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { items.value = it }
            .onFailure { failed.value = true }
    }

    if (failed.value) {
        LoadFailedRow(OfferText.loadFailed(), { bump.intValue++ })
        return
    }
    // A list that isn't loaded yet or is empty draws nothing.
    val list = items.value ?: return
    if (list.isEmpty()) return

    Column(
        Modifier.fillMaxWidth().testTag("request_offers"),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        SectionTitle(OfferText.answeredTitle())
        SmallNote(OfferText.callToCheck())
        // Each card's test tag carries the offering bank's id.
        for (offer in list) {
            Card(
                Modifier.fillMaxWidth().testTag("request_offer_${offer.bankId}"),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
            ) { RequestOffersCardContent(offer, scope, context) }
        }
    }
}

/** Our parts of the patient's half of a request: the district and the distance away. */
internal fun requestArea(r: BloodRequest, km: Double?): String =
    listOfNotNull(Districts.label(r.placeName).takeUnless { it.isBlank() }, km?.let { Rules.formatKm(it) })
        .joinToString(" · ")

/** Runs one answer at a time. A 404 means the request is gone: the parent gets the message. */
internal fun bankRequestDetailAct(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    info: MutableState<String?>,
    onChanged: (BankRequest) -> Unit,
    onGone: (String?) -> Unit,
    asking: MutableState<Boolean>,
    done: String?,
    block: suspend () -> BankRequest,
) {
    // A second call while one is running is dropped, not queued.
    if (busy.value) return
    // Messages from the previous answer are cleared before starting.
    busy.value = true; err.value = null; info.value = null
    scope.launch {
        val result = try {
            Result.success(block())
        } catch (e: Throwable) {
            // A timeout counts as a failed answer; any other cancellation belongs to the scope.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { onChanged(it); info.value = done }
            .onFailure {
                err.value = it.userText()
                // A 404 from ServerError is shown here and also passed to onGone, which in the
                // pane clears the selection and reloads the list.
                if ((it as? ServerError)?.status == 404) onGone(err.value)
            }
        // Runs after success or failure, closing the withdraw dialog and enabling the buttons
        // again.
        asking.value = false
        busy.value = false
    }
}
