/*
 * Shows a prescription's pharmacy and lab activity and the flows around it: picking a lab and
 * sending tests, ordering medicines online, sending to a pharmacy by id or by a scanned shop code,
 * a doctor's review box, and small order widgets. Each composable keeps its state in remembered
 * MutableState holders and passes them by reference to top-level helpers, which change them from
 * coroutines launched on the composable's scope. Every network call through RxNet is wrapped in
 * try/catch so that a timeout becomes a shown error, while any other cancellation is rethrown and
 * the coroutine ends. RxActivitySection loads the activity at first and again each time its reload
 * counter is bumped, which the dialogs do after a successful change.
 */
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
import com.garreto.blood.core.cancelVerb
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
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.callPhone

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
    // The scope is tied to this composable, so sends launched from the scaffold with it are
    // cancelled when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // Starts from the lab's district when it has one, else the profile's place.
    val district = remember { mutableStateOf<String?>(lab?.district?.ifBlank { null } ?: profile.placeName) }
    // Null until an area is picked in the area sheet; passed as-is to loadOptions as the upazila.
    val upazila = remember { mutableStateOf<Int?>(null) }
    // Null until the first load ends. The scaffold shows the option list from it, and the send
    // form takes lastAddress and lastPhone from it, falling back to empty text when it is null.
    val opts = remember { mutableStateOf<LabOptions?>(null) }
    // busy holds the id of the lab being sent to; errorMsg shows load and send failures.
    val busy = remember { mutableStateOf<String?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Controls the AreaSheet drawn below the full-screen dialog; its dismiss callback sets it back
    // to false.
    val showArea = remember { mutableStateOf(false) }
    // A home-collection lab picked for sending waits here for the send form.
    val selected = remember { mutableStateOf<LabOption?>(null) }
    // Chosen tests, pre-seeded with the prescription's tests.
    val tq = remember { mutableStateListOf(*rx.tests.toTypedArray()) }
    // True only until the first load reaches the debounce point, so the opening load runs without
    // the 450 ms wait and every later change waits.
    var first by remember { mutableStateOf(true) }

    // Reloads the options when the district, upazila or tests change.
    val d = labPickDistrict(district); val up = labPickUpazila(upazila); val tqSnap = tq.toList()
    // The keys are the district, the upazila and a copy of the test list. The copy is needed
    // because the SnapshotStateList stays the same object when a test is added or removed, while a
    // fresh copy with other contents is unequal to the old one. A key change cancels the running
    // effect, which is then waiting in delay or in the load, so only the last of several quick
    // changes loads.
    LaunchedEffect(d, up, tqSnap) {
        // With no district nothing is loaded and the options already shown stay.
        val dd = d ?: return@LaunchedEffect
        // No tests chosen: show an empty option list without loading.
        if (tq.isEmpty()) {
            setLabPickOptions(opts, LabOptions(emptyList(), "", ""))
            return@LaunchedEffect
        }
        if (!first) delay(450)   // debounce changes after the first load
        first = false
        // loadOptions gets a fresh copy of the tests, read after the wait, so changes made during
        // the debounce are included.
        val res: Result<LabOptions> = try {
            Result.success(loadOptions(dd, up, tq.toList()))
        } catch (e: Throwable) {
            // A plain cancellation means the keys changed or the dialog left composition, so it is
            // rethrown to end the effect. A timeout is also a CancellationException subtype, but
            // it is kept as a failure so it can be shown.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A successful load clears any error left by an earlier one.
        res.onSuccess { setLabPickOptions(opts, it); setLabPickError(errorMsg, null) }
        // On failure show the error and an empty option list.
        res.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it
                        setLabPickError(errorMsg, it.userText()); setLabPickOptions(opts, LabOptions(emptyList(), "", "")) }
    }

    // All holders are passed by reference, so the scaffold and its helpers can change them and
    // this function recomposes with the new values.
    FullScreenDialog(onDismiss = onDismiss) {
        LabPickDialogScaffold(lab, onDismiss, errorMsg, rx, scope, onSent, ctx, tq,
            district, upazila, showArea, opts, busy, selected)
    }
    // Area picker shown over the dialog.
    if (labPickShowArea(showArea)) AreaSheet(labPickDistrict(district), labPickUpazila(upazila), null,
        onPick = { dd, u, other -> labPickOnAreaPick(district, upazila, dd, u, other) },
        onDismiss = { labPickCloseArea(showArea) })
    // Send form for the chosen home-collection lab.
    labPickSelected(selected)?.let { s -> LabSendDialog(s.lab.name,
        if (s.priced) LabPriceText.coverEstimate(s.have ?: 0, s.total, s.estimate) else LabPriceText.noPrice(),
        s.priced, s.homeFee,
        labPickOptions(opts)?.lastAddress.orEmpty(), labPickOptions(opts)?.lastPhone.orEmpty(),
        // In care mode the profile's own phone isn't prefilled.
        if (CareMode.asUid.value == null) profile.phone else "",
        { labPickClearSelected(selected) }) { req ->
        // Sends the tests chosen at the time of sending.
        RxNet.sendLab(rx.id, s.lab.id, tq.toList(), req)
        // The form is closed before onSent runs. The Boolean passed to onSent is true only when
        // the form returned a request, e.g. a filled home-collection form.
        selected.value = null; onSent(s.lab.name, req != null)
    } }
}

/**
 * These read and write helpers only get or set the holder's value. Writing a holder that was read
 * during composition makes its readers recompose.
 */
private fun labPickDistrict(state: MutableState<String?>): String? = state.value

private fun setLabPickDistrict(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun labPickUpazila(state: MutableState<Int?>): Int? = state.value

private fun setLabPickUpazila(state: MutableState<Int?>, count: Int?) {
    state.value = count
}

private fun labPickOptions(state: MutableState<LabOptions?>): LabOptions? = state.value

private fun setLabPickOptions(state: MutableState<LabOptions?>, options: LabOptions?) {
    state.value = options
}

private fun labPickBusy(state: MutableState<String?>): String? = state.value

private fun setLabPickBusy(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun labPickError(state: MutableState<String?>): String? = state.value

private fun setLabPickError(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun labPickShowArea(state: MutableState<Boolean>): Boolean = state.value

private fun setLabPickShowArea(state: MutableState<Boolean>, on: Boolean) {
    state.value = on
}

private fun labPickSelected(state: MutableState<LabOption?>): LabOption? = state.value

private fun setLabPickSelected(state: MutableState<LabOption?>, option: LabOption?) {
    state.value = option
}

private fun labPickFirst(state: MutableState<Boolean>): Boolean = state.value

private fun setLabPickFirst(state: MutableState<Boolean>, on: Boolean) {
    state.value = on
}

/**
 * Applies a pick from the area sheet: the district text and the upazila number are stored, and
 * because they are keys of the load effect, a new option load starts.
 */
private fun labPickOnAreaPick(textState: MutableState<String?>, countState: MutableState<Int?>, text: String?, count: Int?, other: Int?): Unit {
    setLabPickDistrict(textState, text)
    setLabPickUpazila(countState, count)
}

/**
 * Only hides the sheet; the district and upazila already picked are kept.
 */
private fun labPickCloseArea(state: MutableState<Boolean>): Unit {
    setLabPickShowArea(state, false)
}

/**
 * Clearing the selection removes the send form from composition.
 */
private fun labPickClearSelected(state: MutableState<LabOption?>): Unit {
    setLabPickSelected(state, null)
}

/**
 * Handles a tap on a lab option. Nothing happens while a send is running or when no test is
 * chosen. A home-collection lab is only stored in selected, which makes LabPickDialog show the
 * send form for address and phone. Any other lab is sent at once with the chosen tests and no home
 * request, and busy holds that lab's id until the send ends, so further taps return at the first
 * check.
 */
internal fun labPickDialogSend(chosen: SnapshotStateList<String>, scope: CoroutineScope, busy: MutableState<String?>, selected: MutableState<LabOption?>, errorMsg: MutableState<String?>, rx: Rx, onSent: (String, Boolean) -> Unit, lab: LabOption) {
    if (busy.value != null || chosen.isEmpty()) return
    if (lab.lab.homeCollection) { selected.value = lab; return }
    scope.launch {
        // The old error is cleared when a new send starts, so only this send's outcome is shown.
        busy.value = lab.lab.id; errorMsg.value = null
        val result: Result<Any> = try {
            Result.success(RxNet.sendLab(rx.id, lab.lab.id, chosen.toList()))
        } catch (e: Throwable) {
            // A timeout is reported as an error; any other cancellation propagates
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { onSent(lab.lab.name, false) }
            .onFailure { e -> errorMsg.value = e.userText() }
        // Reached after both success and failure, so the busy mark is released either way; a
        // rethrown cancellation leaves the coroutine before this line.
        busy.value = null
    }
}

/**
 * Order form for delivery from one pharmacy, prefilled from the last home delivery when one is
 * given. The address starts from home's address or empty text, and the phone from home's phone
 * unless it is blank, else the profile's phone. While busy, outside dismiss is ignored and the
 * cancel button is disabled.
 */
@Composable
fun OnlineOrderDialog(rx: Rx, p: PharmOption, profile: Profile, onDismiss: () -> Unit, home: LastHome? = null, onSent: () -> Unit) {
    val scope = rememberCoroutineScope()
    var address by remember { mutableStateOf(home?.address ?: "") }
    var phone by remember { mutableStateOf(home?.phone?.takeIf { it.isNotBlank() } ?: profile.phone) }
    var instructions by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Non-null when the pharmacy is paused until closedUntil; the same text is passed to both the
    // content and the button.
    val pausedMessage = DeliveryText.paused(p.closedUntil)

    // The lambdas write back to the local vars above, so the content and button helpers hold no
    // state of their own; each change recomposes this dialog.
    FormDialog(p.name, { if (!busy) onDismiss() }, {
        OnlineOrderDialogContent(p, pausedMessage, address, { address = it }, phone, { phone = it },
            instructions, { instructions = it }, errorMsg)
    }, {
        OnlineOrderDialogButton(scope, rx, p, onSent, pausedMessage, busy, { busy = it }, { errorMsg = it },
            address, phone, instructions)
    }, {
        androidx.compose.material3.TextButton(onClick = onDismiss, enabled = !busy) { Text(cancelVerb()) }
    })
}

private fun onlineOrderAddress(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderAddress(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun onlineOrderPhone(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderPhone(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun onlineOrderInstructions(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderInstructions(state: MutableState<String?>, s: String?) {
    state.value = s
}

private fun onlineOrderBusy(state: MutableState<Boolean>): Boolean = state.value

private fun setOnlineOrderBusy(state: MutableState<Boolean>, on: Boolean) {
    state.value = on
}

private fun onlineOrderError(state: MutableState<String?>): String? = state.value

private fun setOnlineOrderError(state: MutableState<String?>, s: String?) {
    state.value = s
}

/**
 * Runs the action only when the busy holder is false, so a tap made during a send is dropped.
 */
private fun onlineOrderClickUnlessBusy(function: () -> Unit, state: MutableState<Boolean>): Unit {
    if (!onlineOrderBusy(state)) {
        function()
    }
}

/**
 * Named property views over MutableState: each reads and writes value directly, so a write
 * triggers recomposition like a direct value write. Several share one receiver type (query, draft,
 * error, busyId, phone and address are all on MutableState<String?>), so on such a holder any of
 * these names reaches the same value.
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
internal fun pharmacyPickDialogScan(context: Context, errorOwner: MutableState<String?>,
                scope: CoroutineScope, busyOwner: MutableState<String?>,
                rx: Rx,
                onSent: (String) -> Unit) {
    // The error from an earlier try is cleared before the scan starts. A scanned code goes to the
    // send by code, and the text passed to the second callback becomes the error.
    errorOwner.error = null
    ShopQr.scan(
        context,
        { pharmacyPickDialogSendByCode(scope, busyOwner, errorOwner, rx, onSent, it) },
        { errorOwner.error = it },
    )
}

/**
 * Отправка по коду Шоп-QR: находит аптеку по коду и отправляет ей рецепт.
 *
 * Если аптека на паузе, не отправляем и показываем это в ошибке.
 */
internal fun pharmacyPickDialogSendByCode(scope: CoroutineScope,
                      busyOwner: MutableState<String?>,
                      errorOwner: MutableState<String?>,
                      rx: Rx,
                      onSent: (String) -> Unit, code: String) {
    // busyId holds the fixed value "code" for the whole find-and-send, so a busyId check sees a
    // scan send as running, just like a send by id.
    scope.launch {
        busyOwner.busyId = "code"
        errorOwner.error = null
        val found = try {
            Result.success(RxNet.shopFind(code))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // The find and the send run in one coroutine: a failed find skips the send, and a found
        // shop is sent to only when it is not paused.
        found.onSuccess { pharmacy ->
            val pause = DeliveryText.paused(pharmacy.closedUntil)
            if (pause != null) {
                // The error reads as the shop's name, a colon and the pause text from
                // DeliveryText.paused.
                errorOwner.error = "${pharmacy.name}: $pause"
            } else {
                val sent = try {
                    // Sends with the same "shop" argument that pharmacyPickDialogSend uses.
                    Result.success(RxNet.sendPharmacy(rx.id, pharmacy.id, "shop"))
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                sent.onSuccess { onSent(pharmacy.name) }
                sent.exceptionOrNull()?.let { errorOwner.error = it.userText() }
            }
        }
        // Set only when the find itself failed, since a successful find leaves exceptionOrNull
        // null and any send error was set above.
        found.exceptionOrNull()?.let { errorOwner.error = it.userText() }
        // Released after every outcome of the find and send; a rethrown cancellation leaves the
        // coroutine before this line.
        busyOwner.busyId = null
    }
}

/**
 * Отправка по известному id аптеки, без поиска.
 * Пока идёт другая отправка, ничего не делаем.
 */
internal fun pharmacyPickDialogSend(scope: CoroutineScope,
                busyOwner: MutableState<String?>,
                errorOwner: MutableState<String?>,
                rx: Rx,
                onSent: (String) -> Unit,
                pharmacyId: String, pharmacyName: String) {
    if (busyOwner.busyId != null) return
    scope.launch {
        // Here busyId holds this pharmacy's id, unlike the fixed "code" of a scan send.
        busyOwner.busyId = pharmacyId
        errorOwner.error = null
        val sent = try {
            Result.success(RxNet.sendPharmacy(rx.id, pharmacyId, "shop"))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        sent.onSuccess { onSent(pharmacyName) }
        // Success only calls onSent with the name given; failure shows the error text and leaves
        // any dialog state to the caller.
        sent.exceptionOrNull()?.let { errorOwner.error = it.userText() }
        busyOwner.busyId = null
    }
}

/**
 * A doctor's review request: its status, the fee explainer and fee entry, then the doctor's
 * comment once done. Also offers a serial for the chamber while the review is not done.
 */
@Composable
internal fun ReportReviewBox(
    rx: Rx,
    review: RxReview?,
    labOrderId: String,
    serialDate: Long?,
    signedIn: Boolean,
    onSerial: (Long) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
        // The value of the pay_report_review switch feeds both PayRules checks below.
        val payOn = PayGate.rememberOn("pay_report_review")
        // Nothing about the review shows unless a review exists and PayRules allows it; the serial
        // action at the end lies outside this check.
        if (review != null && PayRules.reviewShown(
                review.noFee, review.status, review.payStatus, payOn,
            )
        ) {
            // canStart decides both whether the explainer shows and whether ReviewFeeEntry may
            // start a payment.
            val canStart = PayRules.reviewCanStart(
                review.noFee, review.status, review.payStatus, payOn,
            )
            Text(RxNetText.reviewStatus(review.status), Modifier.testTag("review_status"),
                color = c.primary, style = MaterialTheme.typography.bodyMedium)
            // Explains what the fee buys while the review is still unpaid.
            if (!review.noFee && review.status == "unpaid" &&
                (canStart || review.payStatus in PayRules.REVIEW_RUNNING)
            ) {
                // The fee digits are converted with num in Bangla and printed with toString
                // otherwise, always after the taka sign; e.g. a fee of 300 gives ৳300 in English.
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
                    Text(
                        tr("Doctor's note: ", "ডাক্তারের নোট: ") + review.rejectNote,
                        color = c.error, style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
            // Fee entry while a payment is pending or can be started.
            if (!review.noFee && (review.payRequestId.isNotBlank() || canStart)) {
                // The same fee text is built again here. The entry gets the lab order id and any
                // payRequestId already present, so a pending payment still shows even when
                // canStart is false.
                ReviewFeeEntry("৳" + if (isBangla()) num(review.fee) else review.fee.toString(), canStart, labOrderId, review.payRequestId)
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
        // The serial action needs a serial date and a chamber index, and goes away once the review
        // is done. When review is null the safe call gives null, which is not "done", so the
        // action shows; signed-out users see it disabled.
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
    // Null until the first load succeeds. A later failed reload keeps the activity already shown
    // and only sets the error.
    var act by remember { mutableStateOf<RxActivity?>(null) }
    // Bumped to fetch the activity again after a change.
    val reload = remember { mutableIntStateOf(0) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // A non-null mode opens PharmacyPickDialog in that mode; PickChoiceList receives this holder.
    val pharmPick = remember { mutableStateOf<String?>(null) }
    // Each nullable holder below stands for one dialog: non-null shows it for that order or
    // report, and null hides it.
    val withdraw = remember { mutableStateOf<RxOrder?>(null) }
    val againOrder = remember { mutableStateOf<RxOrder?>(null) }
    val labPick = remember { mutableStateOf(false) }
    val sendChoice = remember { mutableStateOf(false) }
    val gotBusy = remember { mutableStateOf<String?>(null) }
    val homeEdit = remember { mutableStateOf<LabOrder?>(null) }
    val homeCancel = remember { mutableStateOf<LabOrder?>(null) }
    val viewReport = remember { mutableStateOf<String?>(null) }
    val objecting = remember { mutableStateOf<LabOrder?>(null) }
    val labBack = remember { mutableStateOf<LabOrder?>(null) }
    // Shared by the take-back and objection dialogs: while it is true, both ignore outside
    // dismiss.
    val busy = remember { mutableStateOf(false) }

    // Shows a short message in the snackbar, or as a toast when there is none.
    fun info(text: String) = info(snack, scope, context, text)

    // Runs on first composition and again each time the reload counter is bumped.
    LaunchedEffect(reload.intValue) {
        // A timeout is reported like any other failure; a real cancellation is passed on.
        val result = try {
            Result.success(load())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            act = it
            errorMsg.value = null
        }.onFailure { errorMsg.value = it.userText() }
    }

    // Copied to a local val because act is a delegated var, which can't be smart-cast; the local
    // stays non-null for the rest of the function.
    val activity = act
    // Before the first success only the error and the footer show, since every card below needs
    // the activity.
    if (activity == null) {
        ErrorText(errorMsg.value)
        footer?.invoke()
        return
    }
    val scheme = MaterialTheme.colorScheme
    val pharmacyOk = Practice.pharmacyOk(rx)
    // With an activity loaded the error still shows above the cards, e.g. after a failed reload.
    ErrorText(errorMsg.value)
    footer?.invoke()

    RxPharmacyNoneCard(rx, profile)

    // What was bought and ordered, then the tests and their reports.
    if (rx.medicines.isNotEmpty()) {
        Card(colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow)) {
            // RxActivitySection6 and RxActivitySection7 are built from the holders on each
            // recomposition and render at once. The second one is called with the Card's
            // ColumnScope.
            with(RxActivitySection6(activity, rx, scheme, scope, withdraw, pharmacyOk, againOrder, gotBusy,
                errorMsg, reload, sendChoice)) { Content() }
        }
    }
    if (rx.tests.isNotEmpty()) {
        Card(colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow)) {
            RxActivitySection7(activity, scheme, rx, context, scope, snack, labBack, homeEdit, homeCancel,
                viewReport, objecting, busy, errorMsg, labPick)(this)
        }
    }

    // The code-opens card is hidden for a cancelled prescription. After a code change the new code
    // goes to onPdf, a message shows and the activity reloads.
    if (!rx.cancelled) {
        RxCodeOpensCard(rx.id, activity.opens, activity.codeChangedAt) { code ->
            onPdf(code)
            info(tr("The code was changed", "কোড বদলানো হয়েছে"))
            reload.intValue++
        }
    }

    // At the shop or online: the choice that opens the pharmacy list.
    if (sendChoice.value) {
        // Has no confirm button: the choice list inside picks the mode, and cancel or an outside
        // tap closes the dialog.
        AlertDialog(
            onDismissRequest = { sendChoice.value = false },
            confirmButton = {},
            dismissButton = { SendChoiceCancelButton(sendChoice)() },
            title = { Text(tr("Send the prescription", "প্রেসক্রিপশন পাঠান")) },
            text = { PickChoiceList(sendChoice, pharmPick, scheme)() },
        )
    }

    val mode = pharmPick.value
    if (mode != null) {
        PharmacyPickDialog(rx, profile, mode, { pharmPick.value = null }) { name: String ->
            pharmPick.value = null
            info(tr("Sent to $name", "$name-এ পাঠানো হয়েছে"))
            reload.intValue++
        }
    }

    // againOrder holds an earlier order to repeat, and only an order with again data opens a
    // dialog.
    val order = againOrder.value
    if (order != null) {
        val again = order.again
        if (again != null) {
            val onSent = {
                againOrder.value = null
                info(RxAgain.sent(order))
                reload.intValue++
            }
            // An online order reuses OnlineOrderDialog, prefilled from the activity's last home
            // delivery; any other mode uses RxAgainDialog.
            if (order.mode == "online") {
                OnlineOrderDialog(rx, again, profile, { againOrder.value = null }, act?.lastHome, { onSent() })
            } else {
                RxAgainDialog(rx.id, again, { againOrder.value = null }, { onSent() })
            }
        }
    }

    val w = withdraw.value
    if (w != null) {
        // The withdraw action passes the Boolean chosen in the dialog on to RxNet.withdraw;
        // success closes the dialog, shows a message and reloads.
        WithdrawDialog(
            w.pharmacyName, false,
            { withdraw.value = null },
            { flag: Boolean -> RxNet.withdraw(w.id, flag) },
            {
                withdraw.value = null
                info(tr("Taken back", "ফিরিয়ে নেওয়া হয়েছে"))
                reload.intValue++
            },
        )
    }

    if (labPick.value) {
        LabPickDialog(rx, profile, { labPick.value = false }) { labName: String, _: Boolean ->
            labPick.value = false
            info(tr("Tests sent to $labName", "$labName-এ পরীক্ষা পাঠানো হয়েছে"))
            reload.intValue++
        }
    }

    val edit = homeEdit.value
    // Changing a home-collection visit reuses LabSendDialog with the order's existing home details
    // and fee, and blank prefilled address and phones. A null request from the form sends nothing,
    // but the dialog still closes, the message shows and the activity reloads.
    if (edit != null) {
        val home = edit.home
        if (home != null) {
            LabSendDialog(edit.labName, null, false, home.fee, "", "", "", { homeEdit.value = null }, home) { request: HomeRequest? ->
                if (request != null) RxNet.homeChange(edit.id, request)
                homeEdit.value = null
                info(
                    tr(
                        "The lab was told the new time",
                        "\u09b2\u09cd\u09af\u09be\u09ac\u0995\u09c7 \u09a8\u09a4\u09c1\u09a8 \u09b8\u09ae\u09af\u09bc \u099c\u09be\u09a8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                    )
                )
                reload.intValue++
            }
        }
    }

    val cancel = homeCancel.value
    if (cancel != null) {
        // The completion callback only closes the dialog, shows the message and reloads the
        // activity.
        HomeCancelDialog(cancel, { homeCancel.value = null }) {
            homeCancel.value = null
            info(tr("The lab was told you will come", "ল্যাবকে জানানো হয়েছে আপনি আসবেন"))
            reload.intValue++
        }
    }

    val report = viewReport.value
    if (report != null) {
        LabReportDialog(report) { viewReport.value = null }
    }

    // Taking a lab order back.
    val lw = labBack.value
    // Outside taps are ignored while busy, so a running take-back keeps its dialog. The buttons
    // get every holder they need to show errors, clear the dialog and reload.
    if (lw != null) {
        AlertDialog(
            onDismissRequest = { if (!busy.value) labBack.value = null },
            confirmButton = { RxActivityTakeBackButton(scope, lw, snack, context, busy, errorMsg, labBack, reload) },
            dismissButton = { RxActivityDismissButton(busy, labBack) },
            title = { Text(tr("Take back from ${lw.labName}?", "${lw.labName} থেকে ফিরিয়ে নেবেন?")) },
        )
    }

    // "This is not mine": the report moves to the objected group.
    val ob = objecting.value
    if (ob != null) {
        // Same pattern as the take-back dialog: outside taps are ignored while busy, and the
        // confirm button gets the holders it needs to clear the dialog and reload.
        AlertDialog(
            onDismissRequest = { if (!busy.value) objecting.value = null },
            confirmButton = { ObjectConfirmButton(scope, ob, snack, context, busy, errorMsg, objecting, reload)() },
            dismissButton = { ObjectCancelButton(busy, objecting)() },
            title = { Text(tr("This report is not mine", "এই রিপোর্ট আমার নয়")) },
            text = { Text(tr("The lab is told that this report is not yours.", "ল্যাবকে জানানো হবে এই রিপোর্ট আপনার নয়।")) },
        )
    }
}

/** Shows a short message in the snackbar, or as a toast when there is none. */
internal fun info(snack: SnackbarHostState?, scope: CoroutineScope, context: Context, text: String) {
    // With a snackbar host the message is shown in a coroutine, since showSnackbar suspends until
    // the snackbar is dismissed; without one, a short toast shows at once.
    if (snack != null) scope.launch { snack.showSnackbar(text) }
    else Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}

/** The closed-by-time notice of an order or a lab request, in the error colour. */
@Composable
internal fun ExpiredLine(text: String) {
    IconLine(R.drawable.ic_schedule, text, MaterialTheme.colorScheme.error)
}

/** The shop's or lab's phone as a call action; a blank phone shows nothing. */
@Composable
internal fun ShopPhoneRow(phone: String?, tag: String = "shop_phone") {
    // Null, empty and blank phones all return before the context is read.
    if (phone.isNullOrBlank()) return
    val context = LocalContext.current
    // The tag can be overridden, so more than one phone row can be told apart.
    SmallAction(phone, R.drawable.ic_call, { callPhone(context, phone) }, Modifier.testTag(tag))
}

/**
 * "Did you get it?": asked once the shop says the order went out ([askGot]) until answered;
 * the answer given is shown after that.
 */
@Composable
internal fun OrderGotBox(askGot: Boolean, got: String?, busy: Boolean, onChoose: (Boolean) -> Unit) {
    // An answer wins over askGot: "yes" shows the got note and any other non-null value shows the
    // not-got note.
    if (got != null) {
        SmallNote(if (got == "yes") tr("You got it", "আপনি পেয়েছেন") else tr("You said you did not get it", "আপনি বলেছেন পাননি"))
        return
    }
    if (!askGot) return
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(tr("Did you get the medicines?", "ওষুধ পেয়েছেন?"), style = MaterialTheme.typography.bodyMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the yes button shows the busy state; both buttons are disabled while busy, so
            // only one answer is sent at a time.
            SmallAction(tr("Yes, got it", "হ্যাঁ, পেয়েছি"), R.drawable.ic_check_circle, { onChoose(true) },
                Modifier.testTag("got_yes"), primary = true, enabled = !busy, busy = busy)
            SmallAction(tr("Not yet", "এখনও পাইনি"), R.drawable.ic_close, { onChoose(false) },
                Modifier.testTag("got_no"), enabled = !busy)
        }
    }
}
