package com.garreto.blood.rx

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.account.CareMode
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.userText
import com.garreto.blood.lab.LabOption
import com.garreto.blood.lab.LabOptions
import com.garreto.blood.lab.LabPriceText
import com.garreto.blood.lab.LabSendDialog
import com.garreto.blood.listings.AreaSheet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.input.KeyboardType
import com.garreto.blood.core.ui.FormDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import android.content.Context
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.core.Rules
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.pay.PayGate
import com.garreto.blood.pay.PayRules
import com.garreto.blood.pay.ReviewFeeEntry
import android.widget.Toast
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableIntStateOf
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.doctor.Practice
import com.garreto.blood.lab.HomeCancelDialog
import com.garreto.blood.lab.HomeRequest

// LabPickDialog: the district, area and lab choice state, the delayed option
// loading, and the dialogs that show the area sheet and the lab send form.
@Composable
fun LabPickDialog(
    rx: Rx, profile: Profile, onDismiss: () -> Unit, lab: Lab? = null,
    // Loads the lab options for a district, upazila and test list.
    loadOptions: suspend (String, Int?, List<String>) -> LabOptions = { d, up, tq ->
        RxNet.labOptions(rx.id, d, up, tq, lab?.id)
    },
    onSent: (String, Boolean) -> Unit
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts from the lab's district when it has one, else the profile's place.
    var district by remember { mutableStateOf<String?>(lab?.district?.ifBlank { null } ?: profile.placeName) }
    var upazila: Int? by remember { mutableStateOf<Int?>(null) }
    var opts: LabOptions? by remember { mutableStateOf<LabOptions?>(null) }
    var loadError: String? by remember { mutableStateOf<String?>(null) }
    var picked: String? by remember { mutableStateOf<String?>(null) }
    var sheet by remember { mutableStateOf(false) }; var home: LabOption? by remember { mutableStateOf<LabOption?>(null) }
    // Chosen tests, pre-seeded with the prescription's tests.
    val tq = remember { mutableStateListOf(*rx.tests.toTypedArray()) }
    // Cleared by the first load that gets this far, so only that one skips the debounce. A pass
    // with no tests returns earlier and leaves it true.
    var first by remember { mutableStateOf(true) }

    // Reloads the options when the district, upazila or tests change.
    val d = district; val up = upazila; val tqSnap = tq.toList()
    // Keys compare by equals, so the fresh copy of tq restarts the effect only when the tests or
    // their order change.
    LaunchedEffect(d, up, tqSnap) {
        // With no district nothing is loaded and opts keeps its last value, which is null before
        // any load.
        val dd = district ?: return@LaunchedEffect
        // No tests chosen: show an empty option list without loading.
        if (tq.isEmpty()) {
            opts = LabOptions(emptyList(), "", "")
            return@LaunchedEffect
        }
        // The first load runs at once and later changes wait 450 ms. A key change restarts the
        // effect and cancels this delay, so a burst of edits ends in one load for the last state.
        if (!first) delay(450)   // debounce changes after the first load
        first = false
        val res: Result<LabOptions> = try {
            Result.success(loadOptions(dd, upazila, tq.toList()))
        } catch (e: Throwable) {
            // TimeoutCancellationException is also a CancellationException, so it is singled out
            // here. A timeout inside the load becomes an error to show. Any other cancellation,
            // such as the effect restarting on a new key, is rethrown so the stale load stops and
            // sets no state.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        res.onSuccess { opts = it; loadError = null }
        // On failure show the error and an empty option list.
        res.onFailure { if (it is CancellationException) throw it
                        loadError = it.userText(); opts = LabOptions(emptyList(), "", "") }
    }

    FullScreenDialog(onDismiss = onDismiss) {
        DialogChrome(
            title = stringResource(R.string.receipt_choose_test),
            onDismiss = onDismiss,
            error = loadError
        )
        if (lab != null) ServeDistrict(onDismiss, scope, lab, rx, onSent)
        Column(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
            RxShelf(rx, tq, onPick = { kit ->
                // Same kit re-tap → deselect (toggle); different kit
                // → swap in its items. This re-fires the lab list.
                val ids = kit.items.map { it.id }.toSet()
                val sameSet = tq.size == ids.size && tq.all { it in ids }
                tq.clear(); if (!sameSet) tq.addAll(kit.items.map { it.id })
            }, onRemove = { id -> tq.remove(id) })
            Spacer(Modifier.height(8.dp))
            // Tap the chip to open the area picker.
            AreaChip(district, upazila) { sheet = true }   // picker overlay, not a destination
        }
        val openCount = opts?.options?.size ?: 0
        // Order matters: an error with no options must be matched before the empty-state branch,
        // or the empty message would show under the error.
        when {
            // Still loading.
            opts == null && loadError == null && openCount == 0 ->
                Box(Modifier.fillMaxWidth().padding(vertical = 28.dp), Alignment.Center) {
                    ButtonWheel()
                }
            loadError != null && openCount == 0 -> Unit   // shown at top by DialogChrome error=
            openCount == 0 -> EmptyState(R.string.lab_no_open_for_any, onDismiss)
            else -> {
                // While a send form is open, the cards get the hairline border instead of the
                // outline.
                val box = if (home != null) RxHairline else MaterialTheme.colorScheme.outline
                // One scroll for the whole dialog: the lab list can be
                // taller than the screen.
                Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
                // A local copy lets the compiler smart-cast, which the delegated opts property
                // does not allow.
                val labs = opts
                when {
                    labs != null && labs.options.isEmpty() -> EmptyState(R.string.lab_no_open_for_any, onDismiss)
                    labs == null -> Unit   // error when error=
                    else -> {
                    val ranked = rankLabs(labs.options)
                    for (o in ranked) {
                        // Clip comes first so the click ripple and the background stay inside the
                        // rounded corners.
                        Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp))
                            .clickable { picked = o.lab.id }
                            .background(
                                if (picked == o.lab.id) MaterialTheme.colorScheme.surfaceVariant
                                else MaterialTheme.colorScheme.surface)
                            .border(1.dp, box, RoundedCornerShape(8.dp))
                            .padding(12.dp)) {
                            CardRow(o.lab.name, iconToken = brandOf(o.lab.id))
                            Text(timeFmt(o.t), color=MaterialTheme.colorScheme.onSurfaceVariant,style=rxLabel)
                            // A missing have count is shown as zero.
                            Text(LabPriceText.coverEstimate(
                                o.have ?: 0, o.total, o.estimate), style = rxLabelStrong)
                        }
                    }
                    }
                }
                Spacer(Modifier.height(6.dp))
                // This opens the send form directly, without the open check that the book button
                // applies.
                RequestOtherTests { home = it }
                }
                // picked holds a lab id, so after a reload the selection stays only if that lab is
                // still listed. Otherwise pickedOpt is null and the button is disabled.
                val pickedOpt = opts?.options?.firstOrNull { it.lab.id == picked }
                Button({ pickedOpt?.let { home = it } },
                    enabled = pickedOpt?.open == true,
                    modifier = Modifier.fillMaxWidth().testTag("lab_pay_pick"),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary,
                        disabledContainerColor = MaterialTheme.colorScheme.surfaceVariant,
                        disabledContentColor = MaterialTheme.colorScheme.onSurfaceVariant)) { Text(stringResource(pickedOpt?.let { if (!it.open) R.string.closed_now else R.string.book_catchall } ?: R.string.book_catchall))
                }
            }
        }
    }
    // Area picker shown over the dialog.
    if (sheet) AreaSheet(district, upazila, null,
        onPick = { d, u, _ -> district = d; upazila = u },
        onDismiss = { sheet = false })
    // Send form for the chosen lab.
    home?.let { s -> LabSendDialog(s.lab.name,
        priceText = if (s.priced) LabPriceText.coverEstimate(
            s.have ?: 0, s.total, s.estimate) else LabPriceText.noPrice(),
        priced = s.priced, homeFee = s.homeFee,
        presetAddr = opts?.lastAddress.orEmpty(), presetPhone = opts?.lastPhone.orEmpty(),
        // In care mode the profile's own phone isn't prefilled.
        profilePhone = if (CareMode.asUid.value == null) profile.phone else "",
        onDismiss = { home = null }) { req ->
        // Sends the tests chosen at the time of sending.
        RxNet.sendLab(rx.id, s.lab.id, tq.toList(), req)
        // The second argument is true only when the form returned a request.
        home = null; onSent(s.lab.name, req != null)
    } }
}

/**
 * These accessor pairs only read or write the given state; a write causes any composable reading
 * it to recompose.
 */
private fun labPickDialogText190(state: MutableState<String?>): String? = state.value

private fun setLabPickDialogText191(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun labPickDialogCount193(state: MutableState<Int?>): Int? = state.value

private fun setLabPickDialogCount194(state: MutableState<Int?>, count: Int?) {
    state.value = count
}

private fun labPickDialogOptions196(state: MutableState<LabOptions?>): LabOptions? = state.value

private fun setLabPickDialogOptions197(state: MutableState<LabOptions?>, options: LabOptions?) {
    state.value = options
}

private fun labPickDialogText199(state: MutableState<String?>): String? = state.value

private fun setLabPickDialogText200(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun labPickDialogText202(state: MutableState<String?>): String? = state.value

private fun setLabPickDialogText203(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun labPickDialogFlag205(state: MutableState<Boolean>): Boolean = state.value

private fun setLabPickDialogFlag206(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun labPickDialogSelected208(state: MutableState<LabOption?>): LabOption? = state.value

private fun setLabPickDialogSelected209(state: MutableState<LabOption?>, option: LabOption?) {
    state.value = option
}

private fun labPickDialogFlag212(state: MutableState<Boolean>): Boolean = state.value

private fun setLabPickDialogFlag213(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

/**
 * Text and count are written one after the other; both states end up holding the values of the
 * same pick.
 */
private fun labPickDialogOnPick216(textState: MutableState<String?>, countState: MutableState<Int?>, text: String?, count: Int?, other: Int?): Unit {
    setLabPickDialogText191(textState, text)
    setLabPickDialogCount194(countState, count)
    return Unit
}

private fun labPickDialogOnClose218(state: MutableState<Boolean>): Unit {
    setLabPickDialogFlag206(state, false)
    return Unit
}

private fun labPickDialogOnClearSelected220(state: MutableState<LabOption?>): Unit {
    setLabPickDialogSelected209(state, null)
    return Unit
}

internal fun labPickDialogSend(lab: LabOption, scope: CoroutineScope, busy: MutableState<String?>, selected: MutableState<LabOption?>, errorMsg: MutableState<String?>, rx: Rx, onSent: (String, Boolean) -> Unit, chosen: SnapshotStateList<String>) {
    // At most one lab request runs at a time, and an empty test list has nothing to send.
    if (busy.value != null || chosen.isEmpty()) return
    // Home-collection labs are not sent here; they are stored as the selected lab for a further
    // step.
    if (lab.lab.homeCollection) { selected.value = lab; return }
    scope.launch {
        // Busy holds the lab id rather than a flag, so it identifies which lab is sending.
        busy.value = lab.lab.id; errorMsg.value = null
        val result: Result<JSONObject> = try {
            // The chosen tests are copied with toList, so later edits to the list do not change
            // this request.
            Result.success(RxNet.sendLab(rx.id, lab.lab.id, chosen.toList()))
        } catch (e: Throwable) {
            // A timeout is reported as an error; any other cancellation propagates
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { onSent(lab.lab.name, false) }
            .onFailure { e -> errorMsg.value = e.userText() }
        // Busy is cleared after success and after a reported failure alike, so other labs can be
        // sent afterwards.
        busy.value = null
    }
}

@Composable
fun OnlineOrderDialog(rx: Rx, p: PharmOption, profile: Profile, onDismiss: () -> Unit, home: LastHome? = null, onSent: () -> Unit) {
    val scope = rememberCoroutineScope()
    var address by remember { mutableStateOf(home?.address ?: "") }
    // A blank saved phone falls back to the profile phone instead of leaving the field empty.
    var phone by remember { mutableStateOf(home?.phone?.takeIf { it.isNotBlank() } ?: profile.phone) }
    var instructions by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    val pausedMessage = DeliveryText.paused(p.closedUntil)

    // Dismissing from outside is ignored while an order is being sent.
    FormDialog(p.name, { if (!busy) onDismiss() }, {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            DeliveryStatusLines(p.isOpenForDelivery, p.minOrder, p.deliveryFee, p.freeOver, p.freeDelivery, pausedMessage)
            WhatGoesInsideNote()
            FormField("Delivery address *", address, { address = it }, footnote = "Area or landmark is enough")
            FormField("Alternative phone (optional)", phone, { phone = it },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), footnote = "So the rider can reach you")
            FormField("Instructions (optional)", instructions, { instructions = it })
            errorMsg?.let { FormError(it) }
        }
    }, {
        // Busy is set before the network call and cleared after it, keeping both buttons disabled
        // in between.
        TextButton(onClick = {
            scope.launch {
                busy = true; errorMsg = null
                runCatching {
                    RxNet.sendOnlineOrder(rx.id, p.id, address, phone, instructions)
                }
                    .onSuccess { onSent() }
                    .onFailure { e -> errorMsg = e.userText() }
                busy = false
            }
        }, enabled = !busy && pausedMessage == null) { Text("Send order") }
    }, {
        androidx.compose.material3.TextButton(onClick = onDismiss, enabled = !busy) { Text("Cancel") }
    })
}

private fun onlineOrderDialogText157(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderDialogText158(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun onlineOrderDialogText161(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderDialogText162(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun onlineOrderDialogText164(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderDialogText165(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun onlineOrderDialogFlag167(state: MutableState<Boolean>): Boolean = state.value

private fun setOnlineOrderDialogFlag168(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun onlineOrderDialogText170(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderDialogText171(state: MutableState<String?>, s: String?) {
    state.value = s
}

/**
 * Runs the action only while the flag is false, so a click during a send does nothing.
 */
private fun onlineOrderDialogOnClick173(function: () -> Unit, state: MutableState<Boolean>): Unit {
    if (!onlineOrderDialogFlag167(state)) {
        function()
    }
    return Unit
}

/**
 * Named views of MutableState.value, so each state reads by its role.
 */
private var MutableState<String?>.query: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<Pair<String, String>?>.pending: Pair<String, String>?
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.draft: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.busy: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<List<com.garreto.blood.rx.PharmOption>?>.options: List<com.garreto.blood.rx.PharmOption>?
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.error: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.busyId: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<Boolean>.dialogOpen: Boolean
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.phone: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<String?>.address: String?
    get() = value
    set(value) { this.value = value }

private var MutableState<PharmOption?>.chosen: PharmOption?
    get() = value
    set(value) { this.value = value }

/** Сканирует Шоп-QR аптеки и отправляет рецепт по считанному коду. */
private fun scan(context: Context, errorOwner: MutableState<String?>,
                scope: CoroutineScope, busyOwner: MutableState<String?>,
                rx: Rx,
                onSent: (String) -> Unit) {
    // Clears the previous error so a stale message does not outlive a new scan.
    errorOwner.error = null
    ShopQr.scan(
        context,
        { sendByCode(scope, busyOwner, errorOwner, rx, onSent, it) },
        { errorOwner.error = it },
    )
}

/**
 * Отправка по коду Шоп-QR: находит аптеку по коду и отправляет ей рецепт.
 *
 * Если аптека на паузе, не отправляем и показываем это в ошибке.
 */
private fun sendByCode(scope: CoroutineScope,
                      busyOwner: MutableState<String?>,
                      errorOwner: MutableState<String?>,
                      rx: Rx,
                      onSent: (String) -> Unit, code: String) {
    scope.launch {
        // "code" marks a send started from a scanned code, so it is not confused with a pharmacy
        // id in busyId.
        busyOwner.busyId = "code"
        errorOwner.error = null
        val found = try {
            Result.success(RxNet.shopFind(code))
        } catch (e: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so it is exempted
            // here: a timeout becomes an error shown to the user, while real cancellation of the
            // scope is rethrown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        found.onSuccess { pharmacy ->
            val pause = DeliveryText.paused(pharmacy.closedUntil)
            // A paused pharmacy is never sent to; the error shows its name and the pause text.
            if (pause != null) {
                errorOwner.error = "${pharmacy.name}: $pause"
            } else {
                val sent = try {
                    Result.success(RxNet.sendPharmacy(rx.id, pharmacy.id, "shop"))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                sent.onSuccess { onSent(pharmacy.name) }
                sent.exceptionOrNull()?.let { errorOwner.error = it.userText() }
            }
        }
        // Only a lookup failure is reported here; send failures were already reported above.
        found.exceptionOrNull()?.let { errorOwner.error = it.userText() }
        // Cleared after both lookup and send finish, success or failure.
        busyOwner.busyId = null
    }
}

/**
 * Отправка по известному id аптеки, без поиска.
 * Пока идёт другая отправка, ничего не делаем.
 */
private fun send(scope: CoroutineScope,
                busyOwner: MutableState<String?>,
                errorOwner: MutableState<String?>,
                rx: Rx,
                onSent: (String) -> Unit,
                pharmacyId: String, pharmacyName: String) {
    // Checked before launching, so a second tap while any send is in flight, by scan or by id,
    // does nothing.
    if (busyOwner.busyId != null) return
    scope.launch {
        busyOwner.busyId = pharmacyId
        errorOwner.error = null
        val sent = try {
            Result.success(RxNet.sendPharmacy(rx.id, pharmacyId, "shop"))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        sent.onSuccess { onSent(pharmacyName) }
        sent.exceptionOrNull()?.let { errorOwner.error = it.userText() }
        busyOwner.busyId = null
    }
}

/**
 * A doctor's review request: its status, the fee explainer and fee entry, then the doctor's
 * comment once done. Also offers a serial for the chamber while the review is not done.
 */
@Composable
private fun ReportReviewBox(
    rx: Rx,
    review: RxReview?,
    feeLabel: String,
    serialDate: Long?,
    signedIn: Boolean,
    onSerial: (Long) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        // The same flag value feeds both PayRules checks, so whether the block shows and whether
        // payment can start always agree.
        val payOn = PayGate.rememberOn("pay_report_review")
        // When there is no review or PayRules hides it, none of the review block shows. The serial
        // action below may still show.
        if (review != null && PayRules.reviewShown(
                review.noFee, review.status, review.payStatus, payOn,
            )
        ) {
            val canStart = PayRules.reviewCanStart(
                review.noFee, review.status, review.payStatus, payOn,
            )
            Text(RxNetText.reviewStatus(review.status), Modifier.testTag("review_status"),
                color = c.primary, style = MaterialTheme.typography.bodyMedium)
            // Explains what the fee buys while the review is still unpaid.
            if (!review.noFee && review.status == "unpaid" &&
                (canStart || review.payStatus in PayRules.REVIEW_RUNNING)
            ) {
                // Bangla shows the fee with num(); other languages use plain toString(). The taka
                // sign leads in both.
                val fee = "৳" + if (isBangla()) num(review.fee) else review.fee.toString()
                Text(
                    tr(
                        "The doctor reads the report and writes a comment for you after you pay the fee: $fee. " +
                            "The money goes to the doctor; it comes back if the doctor does not look.",
                        "ফি দিলে ডাক্তার রিপোর্ট দেখে আপনার জন্য মন্তব্য লিখবেন: $fee। " +
                            "টাকা ডাক্তারের কাছে যায়; ডাক্তার না দেখলে ফেরত আসে।",
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A declined review shows the doctor's note.
                if (review.rejectNote.isNotBlank()) {
                    // The note sits inside the unpaid branch, so it only appears while the fee
                    // explainer is shown.
                    Text(
                        tr("Doctor's note: ", "ডাক্তারের নোট: ") + review.rejectNote,
                        color = c.error, style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Fee entry while a payment is pending or can be started.
            if (!review.noFee && (review.payRequestId.isNotBlank() || canStart)) {
                // This also shows while a pay request id exists, even when canStart is false, so
                // an already-started payment stays visible.
                ReviewFeeEntry(feeLabel, canStart)
            }
            // A done review with a blank comment shows no card.
            if (review.status == "done" && review.comment.isNotBlank()) {
                Card(colors = CardDefaults.cardColors(containerColor = c.secondaryContainer)) {
                    Column(
                        Modifier.fillMaxWidth().padding(12.dp), Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(review.doctorName, fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelLarge)
                        Text(review.comment, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
        // A null review also passes this check, so the serial is offered when no review exists. It
        // needs both a date and a chamber. When signed out it stays visible but disabled.
        if (serialDate != null && rx.chamberIndex != null && review?.status != "done") {
            SmallAction(
                tr("Get a serial to show it (", "দেখানোর সিরিয়াল নিন (") +
                    Rules.formatDate(serialDate) + ")",
                R.drawable.ic_calendar_month,
                onClick = { onSerial(serialDate) },
                enabled = signedIn,
            )
        }
    }
}

/**
 * A prescription's pharmacy and lab activity: order buttons, the medicine and lab cards,
 * the claim-code opens, and the dialogs for ordering, withdrawing and home visits.
 */
@Composable
fun RxActivitySection(
    rx: Rx,
    profile: Profile,
    snack: SnackbarHostState? = null,
    onPdf: (String) -> Unit = {},
    load: suspend () -> RxActivity? = { RxNet.activity(rx.id) },
    footer: (@Composable () -> Unit)? = null,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var act by remember { mutableStateOf<RxActivity?>(null) }
    // Bumped to fetch the activity again after a change.
    var reload by remember { mutableIntStateOf(0) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var pharmPick by remember { mutableStateOf<String?>(null) }
    var withdraw by remember { mutableStateOf<RxOrder?>(null) }
    var againOrder by remember { mutableStateOf<RxOrder?>(null) }
    var labPick by remember { mutableStateOf(false) }
    var ordering by remember { mutableStateOf(false) }
    var homeEdit by remember { mutableStateOf<LabOrder?>(null) }
    var homeCancel by remember { mutableStateOf<LabOrder?>(null) }
    var viewReport by remember { mutableStateOf<String?>(null) }
    var labCancel by remember { mutableStateOf<LabOrder?>(null) }
    var labWithdraw by remember { mutableStateOf<LabOrder?>(null) }
    var openOrder by remember { mutableStateOf<String?>(null) }
    // Shared by both lab confirm dialogs and the lab card buttons, so one request in flight
    // disables every lab action at once.
    var busy by remember { mutableStateOf(false) }

    // Shows a short message in the snackbar, or as a toast when there is none.
    fun info(text: String) {
        // showSnackbar suspends until the snackbar goes away, so it needs its own coroutine.
        if (snack != null) scope.launch { snack.showSnackbar(text) }
        else Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    // Keyed on reload, so each bump cancels any load still running and starts a fresh one.
    LaunchedEffect(reload) {
        // A timeout is reported like any other failure; a real cancellation is passed on.
        val result = try {
            Result.success(load())
        } catch (e: Throwable) {
            // TimeoutCancellationException is itself a CancellationException, so this check must
            // exclude it or a timeout would be rethrown instead of shown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A failed reload keeps the last loaded activity on screen and only sets the error text; a
        // successful one clears the error.
        result.onSuccess {
            act = it
            errorMsg = null
        }.onFailure { errorMsg = it.userText() }
    }

    // Copied into a local so the null check can smart-cast the delegated state.
    val activity = act
    // Until a load succeeds, or when it returns null, only the error and the footer are shown; the
    // cards and dialogs below are never reached.
    if (activity == null) {
        ErrorText(errorMsg)
        footer?.invoke()
        return
    }
    val scheme = MaterialTheme.colorScheme
    val pharmacyOk = Practice.pharmacyOk(rx)
    // Medicines can still be ordered while any prescribed one is not done.
    val medsPending = pharmacyOk && !rx.cancelled && rx.medicines.isNotEmpty()
        && activity.meds.any { !it.done }
    // Lab booking does not depend on the pharmacy check that gates medicine ordering.
    val labOk = !rx.cancelled && rx.tests.isNotEmpty()

    if (medsPending || labOk) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            if (medsPending) {
                Button(
                    onClick = { ordering = true },
                    modifier = Modifier.weight(1f).heightIn(min = 56.dp),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Order medicines")
                }
            }
            if (labOk) {
                Button(
                    onClick = { labPick = true },
                    modifier = Modifier.weight(1f).heightIn(min = 56.dp),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    Text("Book lab tests")
                }
            }
        }
    }
    ErrorText(errorMsg)
    footer?.invoke()

    RxPharmacyNoneCard(rx, profile)

    if (pharmacyOk && rx.medicines.isNotEmpty()) {
        Card(colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow)) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Medicines", fontWeight = FontWeight.Bold)
                activity.meds.forEach { m ->
                    Text(if (m.done) "${m.name} · done" else m.name, style = MaterialTheme.typography.bodySmall)
                }
                activity.orders.forEach { o ->
                    Text(
                        o.pharmacyName, fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable { openOrder = if (openOrder == o.id) null else o.id },
                    )
                    if (openOrder == o.id) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Only orders that carry repeat data can be ordered again.
                            if (o.again != null) TextButton(onClick = { againOrder = o }) { Text("Order again") }
                            TextButton(onClick = { withdraw = o }) { Text("Withdraw", color = scheme.error) }
                        }
                    }
                }
                if (medsPending) TextButton(onClick = { ordering = true }) { Text("Order the rest") }
            }
        }
    }

    if (rx.tests.isNotEmpty()) {
        Card(colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow)) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Lab tests", fontWeight = FontWeight.Bold)
                activity.labs.forEach { o ->
                    Text(o.labName, fontWeight = FontWeight.SemiBold)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        if (o.home != null) {
                            TextButton(onClick = { homeEdit = o }, enabled = !busy) { Text("Change time") }
                            TextButton(onClick = { homeCancel = o }, enabled = !busy) { Text("Cancel visit") }
                        }
                        o.reportUrl?.let { url -> TextButton(onClick = { viewReport = url }) { Text("Report") } }
                        TextButton(onClick = { labCancel = o }, enabled = !busy) { Text("Cancel") }
                        TextButton(onClick = { labWithdraw = o }, enabled = !busy) {
                            Text("Withdraw", color = scheme.error)
                        }
                    }
                }
                // Booking is not gated by busy, unlike the per-order lab actions.
                if (!rx.cancelled) TextButton(onClick = { labPick = true }) { Text("Book tests") }
            }
        }
    }

    if (!rx.cancelled) {
        // After a code change the new code goes to onPdf and the activity is reloaded so the opens
        // list matches it.
        RxCodeOpensCard(rx.id, activity.opens, activity.codeChangedAt) { code: String ->
            onPdf(code)
            info("The code was changed")
            reload++
        }
    }

    if (ordering) {
        AlertDialog(
            onDismissRequest = { ordering = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { ordering = false }) { Text("Cancel") } },
            title = { Text("Order medicines") },
            text = {
                TextButton(onClick = {
                    ordering = false
                    pharmPick = "online"
                }) {
                    Text("Order online for delivery", color = scheme.primary)
                }
            },
        )
    }

    // Each dialog reads its state into a local so the null check smart-casts and the lambdas
    // capture a fixed value.
    val mode = pharmPick
    if (mode != null) {
        PharmacyPickDialog(rx, profile, mode, { pharmPick = null }) { name: String ->
            pharmPick = null
            info("Order sent to $name")
            reload++
        }
    }

    val order = againOrder
    if (order != null) {
        val again = order.again
        if (again != null) {
            val onSent = {
                againOrder = null
                info("Order sent to ${order.pharmacyName}")
                reload++
            }
            // Online orders reopen the delivery dialog seeded with the last home details; any
            // other mode uses the simpler repeat dialog.
            if (order.mode == "online") {
                OnlineOrderDialog(rx, again, profile, { againOrder = null }, act?.lastHome, { onSent() })
            } else {
                RxAgainDialog(rx.id, again, { againOrder = null }, { onSent() })
            }
        }
    }

    val w = withdraw
    if (w != null) {
        WithdrawDialog(
            w.pharmacyName, false,
            { withdraw = null },
            { flag: Boolean -> RxNet.withdraw(w.id, flag) },
            {
                withdraw = null
                info("Order withdrawn")
                reload++
            },
        )
    }

    if (labPick) {
        // The second argument is ignored; every successful booking reloads the activity.
        LabPickDialog(rx, profile, { labPick = false }) { labName: String, _: Boolean ->
            labPick = false
            info("Tests sent to $labName")
            reload++
        }
    }

    val edit = homeEdit
    if (edit != null) {
        val home = edit.home
        if (home != null) {
            LabSendDialog(edit.labName, null, false, home.fee, "", "", "", { homeEdit = null }, home) { request: HomeRequest? ->
                if (request != null) RxNet.homeChange(edit.id, request)
                homeEdit = null
                info(
                    tr(
                        "The lab was told the new time",
                        "\u09b2\u09cd\u09af\u09be\u09ac\u0995\u09c7 \u09a8\u09a4\u09c1\u09a8 \u09b8\u09ae\u09af\u09bc \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                    )
                )
                reload++
            }
        }
    }

    val cancel = homeCancel
    if (cancel != null) {
        HomeCancelDialog(cancel, { homeCancel = null }) {
            homeCancel = null
            info("Home visit cancelled")
            reload++
        }
    }

    val report = viewReport
    if (report != null) {
        LabReportDialog(report) { viewReport = null }
    }

    val lw = labWithdraw
    if (lw != null) {
        AlertDialog(
            onDismissRequest = { if (!busy) labWithdraw = null },
            confirmButton = {
                TextButton(enabled = !busy, onClick = {
                    busy = true
                    scope.launch {
                        try {
                            RxNet.labWithdraw(lw.id)
                            // The dialog closes only on success; on failure it stays open and the
                            // error appears through errorMsg.
                            labWithdraw = null
                            info("Lab order withdrawn")
                            reload++
                        } catch (e: Exception) {
                            // catch (Exception) also catches cancellation, which is rethrown so
                            // leaving the screen is not shown as an error.
                            if (e is CancellationException) throw e
                            errorMsg = e.userText()
                        } finally {
                            // Runs on success, failure and cancellation alike, so the lab buttons
                            // never stay disabled.
                            busy = false
                        }
                    }
                }) { Text("Withdraw") }
            },
            dismissButton = { TextButton(enabled = !busy, onClick = { labWithdraw = null }) { Text("Keep") } },
            title = { Text("Withdraw this lab order?") },
            text = { Text("The lab will no longer do these tests.") },
        )
    }

    val lc = labCancel
    if (lc != null) {
        AlertDialog(
            onDismissRequest = { if (!busy) labCancel = null },
            confirmButton = {
                TextButton(enabled = !busy, onClick = {
                    busy = true
                    scope.launch {
                        try {
                            // Same flow as the withdraw dialog: close and reload only on success,
                            // and always clear busy.
                            RxNet.labCancel(lc.id)
                            labCancel = null
                            info("Lab order cancelled")
                            reload++
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                            errorMsg = e.userText()
                        } finally {
                            busy = false
                        }
                    }
                }) { Text("Cancel order") }
            },
            dismissButton = { TextButton(enabled = !busy, onClick = { labCancel = null }) { Text("Keep") } },
            title = { Text("Cancel this lab order?") },
            text = { Text("The lab will be told that the order is cancelled.") },
        )
    }
}
