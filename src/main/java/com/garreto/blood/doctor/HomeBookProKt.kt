/*
 * Renders the agreed-booking detail inside a column and runs its three outcome flows: not there,
 * cancel and done. Each button only sets a local flag, and that flag shows a confirm dialog or a
 * full screen. The dialog or screen calls HomeBookApi in a coroutine, or finishes on its own,
 * then reports success through onChanged with the booking id and a status string. Dialog state is
 * keyed on booking.id, and both confirm dialogs share busy and confirmErr. The safety card and
 * safety screen are linked through a counter passed as refreshKey.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.launch
import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.ui.text.font.FontWeight
import com.garreto.blood.invoice.InvoiceNav
import com.garreto.blood.work.phoneText
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Detail for an agreed home booking: title, optional safety check-in card, the booking
 * cards, the "not there" / done / cancel actions and their confirm dialogs.
 */
@Composable
private fun ColumnScope.HomeAgreedDetail(
    booking: HomeBooking,
    l: Long,
    onChanged: (String?, String?) -> Unit,
    s: String
) {
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // Keying remember on booking.id throws away open dialogs and flags when a different booking is
    // shown, so a dialog never acts on the earlier booking.
    val askNotThereState = remember(booking.id) { mutableStateOf(false) }
    var askNotThere by askNotThereState
    val askCancelState = remember(booking.id) { mutableStateOf(false) }
    var askCancel by askCancelState
    // rememberSaveable keeps the typed cancel reason and note, and whether the done or safety
    // screens are open, across configuration changes and state restoration. The plain remember
    // flags do not survive these.
    val cancelReasonState = rememberSaveable(booking.id) { mutableStateOf("") }
    val cancelReason by cancelReasonState
    val cancelNoteState = rememberSaveable(booking.id) { mutableStateOf("") }
    // Both confirm dialogs share busy; while it is true their dismiss lambdas ignore the request,
    // so a dialog cannot close during a repo call.
    val busyState = remember(booking.id) { mutableStateOf(false) }
    var busy by busyState
    val err by remember(booking.id) { mutableStateOf<String?>(null) }
    val confirmErrState = remember(booking.id) { mutableStateOf<String?>(null) }
    var confirmErr by confirmErrState
    var showDone by rememberSaveable(booking.id) { mutableStateOf(false) }
    var showSafety by rememberSaveable(booking.id) { mutableStateOf(false) }
    // Incremented whenever the safety screen closes or calls its trailing callback, and passed to
    // SafetyVisitCard as refreshKey.
    var safetyRefresh by remember(booking.id) { mutableIntStateOf(0) }
    HomeTitle(
        booking.patientName,
        HomeBookText.agreedLine(
            HomeWhen.plain(
                booking.day,
                booking.time,
                l
            )
        ),
        "good"
    )
    // The safety card appears only when the "safety_checkin" feature flag is on; it is the only
    // place here that sets showSafety to true.
    if (featureOn("safety_checkin")) {
        SafetyVisitCard(booking, { showSafety = true }, reloadKey = safetyRefresh)
    }
    HomeCard(padding = 14.dp) { HomeAgreedDetail2(booking)(this) }
    HomeCard(padding = 14.dp) { HomeAgreedDetail3(booking, s)(this) }
    ErrorText(err)
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        if (booking.canNotThere) {
            OutlinedButton(
                {
                    // Both dialogs share confirmErr, so it is cleared before opening to avoid
                    // showing an error left from an earlier failed attempt.
                    confirmErr = null
                    askNotThere = true
                },
                Modifier
                    .weight(1f)
                    .heightIn(min = 48.dp)
                    .testTag("home_not_there")
            ) { Text(HomeBookText.notThere()) }
        }
        // Done is always shown but is enabled only when booking.canDone, while Not there is left
        // out entirely unless booking.canNotThere.
        Button(
            { showDone = true },
            Modifier
                .weight(1f)
                .heightIn(min = 48.dp)
                .testTag("home_done"),
            enabled = booking.canDone
        ) {
            Text(
                HomeBookText.workDone()
            )
        }
    }
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Box(
            Modifier
                .heightIn(min = 48.dp)
                .clickable(role = Role.Button) {
                    confirmErr = null
                    askCancel = true
                }
                .padding(horizontal = 8.dp)
                .testTag("home_pro_cancel"),
            contentAlignment = Alignment.Center
        ) {
            Text(
                HomeBookText.cancelBooking(),
                color = MaterialTheme.colorScheme.error,
                fontSize = 14.sp,
                textDecoration = TextDecoration.Underline
            )
        }
    }
    if (askNotThere) {
        HomeConfirm(
            HomeBookText.notThereAsk(),
            HomeBookText.notThereText(),
            HomeBookText.notThereYes(),
            busy,
            confirmErr,
            { if (!busy) askNotThere = false }
        ) {
            // busy is set before the repo call and cleared after it. A null result means success:
            // the dialog closes and the caller gets "not_there". Any other result stays in the
            // dialog as confirmErr, and the dialog remains open for a retry.
            scope.launch {
                busy = true
                confirmErr = null
                homeAgreedDetailNotThere(booking, ctx, onChanged, askNotThereState, confirmErrState, busyState)
            }
        }
    }
    if (askCancel) {
        // The body text joins the patient name and the list-formatted day and time with a middle
        // dot.
        HomeConfirm(
            HomeBookText.cancelAsk(),
            "${booking.patientName} · ${HomeWhen.list(booking.day, booking.time, l)}",
            HomeBookText.cancelYes(),
            busy,
            confirmErr,
            { if (!busy) askCancel = false },
            extra = { HomeAgreedDetail9(cancelReasonState, cancelNoteState)() }
        ) {
            scope.launch {
                busy = true
                confirmErr = null
                // Sends the reason and note as currently typed; this code does not clear them
                // after success.
                HomeAgreedCancelAction(booking, cancelReason, cancelNoteState, ctx, onChanged, askCancelState, confirmErrState, busyState)()
            }
        }
    }
    if (showDone) {
        // The first lambda closes the screen without reporting anything, while the trailing lambda
        // closes it and reports "done".
        HomeDoneScreen(booking, { showDone = false }) {
            showDone = false
            onChanged("done", booking.id)
        }
    }
    if (showSafety) {
        SafetyGoScreen(
            booking,
            {
                // Both the close lambda and the trailing callback bump safetyRefresh, so the card
                // gets a new refreshKey either way.
                safetyRefresh++
                showSafety = false
            }
        ) { safetyRefresh++ }
    }
}

/*
 * Backs the state for a home-booking screen, where a doctor either starts a booking or declines it
 * with a reason. Small composable helpers remember each piece of state: flags, the chosen reason,
 * free text and error messages. Read/write wrappers and the open/close helpers toggle that state.
 * The close helpers check the busy flag, so a dialog cannot be dismissed while a call is running.
 */


private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readOpenFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeOpenFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * remember keeps the value across recompositions, and null here means no reason has been picked
 * yet.
 */
@Composable
private fun createReasonState(): MutableState<String?> = remember { mutableStateOf<String?>(null) }

private fun readReason(state: MutableState<String?>): String? = state.value

private fun writeReason(state: MutableState<String?>, value: String?) { state.value = value }

/**
 * Starts empty, so a fresh "other" selection counts as blank until the user types.
 */
@Composable
private fun createOtherTextState(): MutableState<String> = remember { mutableStateOf("") }

private fun readOtherText(state: MutableState<String>): String = state.value

private fun writeOtherText(state: MutableState<String>, value: String) { state.value = value }

private fun readBusyFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeBusyFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readErrorMessage(state: MutableState<String?>): String? = state.value

private fun writeErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }

private fun readReasonError(state: MutableState<String?>): String? = state.value

private fun writeReasonError(state: MutableState<String?>, value: String?) { state.value = value }

@Composable
private fun createDoneFlagState(): MutableState<Boolean> = remember { mutableStateOf(false) }

private fun readDoneFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeDoneFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

@Composable
private fun createSecondFlagState(): MutableState<Boolean> = remember { mutableStateOf(false) }

private fun readDismissFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeDismissFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }

private fun readCounter(state: MutableIntState): Int = state.intValue

private fun writeCounter(state: MutableIntState, value: Int) { state.intValue = value }

private fun showDismissFlag(state: MutableState<Boolean>) { writeDismissFlag(state, true) }

/**
 * Clearing the reason error before raising the flag means a reopened dialog never shows the
 * message left from an earlier failed attempt.
 */
private fun clearReasonAndSetFlag(reasonErrorState: MutableState<String?>, flagState: MutableState<Boolean>) {
    writeReasonError(reasonErrorState, null)
    writeFlag(flagState, true)
}

private fun showDoneFlag(state: MutableState<Boolean>) {
    writeDoneFlag(state, true)
}

private fun clearReasonAndOpen(reasonErrorState: MutableState<String?>, openState: MutableState<Boolean>) {
    writeReasonError(reasonErrorState, null)
    writeOpenFlag(openState, true)
}

/**
 * While a request is in flight the flag stays set, so the dialog remains up until the finally
 * block clears busy.
 */
private fun closeIfNotBusy(busyState: MutableState<Boolean>, flagState: MutableState<Boolean>) {
    if (!readBusyFlag(busyState)) writeFlag(flagState, false)
}

private fun closeOpenFlagIfNotBusy(busyState: MutableState<Boolean>, openState: MutableState<Boolean>) {
    if (!readBusyFlag(busyState)) writeOpenFlag(openState, false)
}

private fun hideDoneFlag(state: MutableState<Boolean>) {
    writeDoneFlag(state, false)
}

/**
 * The done flag is lowered before navigating, so the screen does not show it again if the user
 * comes back.
 */
private fun finishBooking(nav: (String, Any?) -> Unit, b: HomeBooking, doneState: MutableState<Boolean>) {
    writeDoneFlag(doneState, false)
    nav("done", b.id)
}

/**
 * Each call lowers the flag and adds one to the counter, for example 3 becomes 4.
 */
private fun incrementCounterAndHide(doneState: MutableState<Boolean>, counter: MutableIntState) {
    writeDismissFlag(doneState, false)
    writeCounter(counter, readCounter(counter) + 1)
}

private fun incrementCounter(counter: MutableIntState) {
    writeCounter(counter, readCounter(counter) + 1)
}


/*
 * Renders the detail view of a finished home booking, plus a money breakdown and a chip picker
 * that other home screens can reuse. HomeEndedDetail shows the title, status tag, schedule, reason
 * and a card of contact and money rows, then either a receipt link or a print button. The print
 * button sets saveable state that overlays HomeDoneScreen. That screen's confirm path closes the
 * overlay and calls onOpen with "done" and the booking id. HomeMoneyRows lists HomeMoney lines
 * under a bold total, and HomePageChips draws one selectable chip per key.
 */


@Composable
private fun HomeEndedDetail(s: ColumnScope, booking: HomeBooking, onOpen: (String?, String?) -> Unit) {
    // Keyed on booking.id, so the overlay flag starts false again whenever a different booking is
    // shown, while still surviving configuration changes.
    var showRcpt by rememberSaveable(booking.id) { mutableStateOf(false) }
    val (tag, tagTone) = HomeBookText.proTag(booking)
    HomeTitle(booking.patientName)
    // The check-in widget is composed only while the "safety_checkin" feature is on.
    if (featureOn("safety_checkin")) SafetyOutNow(key = booking.id)
    Row(verticalAlignment = Alignment.CenterVertically) {
        HomeTag(tag, tagTone)
        Spacer(Modifier.width(8.dp))
        Text(HomeWhen.date(booking.day) + " · " + HomeWhen.time(booking.time), fontSize = 15.sp)
    }
    // The reason line is omitted entirely when reasonText returns null.
    HomeBookText.reasonText(booking)?.let {
        Text(HomeBookText.reason(it), fontSize = 15.sp)
    }
    HomeCard(padding = 14.dp) {
        HomeField(HomeBookText.area(), booking.area)
        (booking.address)?.let { HomeField(HomeBookText.address(), it) }
        (booking.phone)?.let { HomeField(HomeBookText.phone(), phoneText(it)) }
        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
        HomeMoneyRows(booking)
        (booking.amountTaken)?.let {
            // Shown only when amountTaken is non-null, and it is converted to Double before
            // formatting.
            HomeLine(HomeBookText.takenLine(), HomeMoney.tk(it.toDouble()), bold = true, tag = "home_taken")
        }
    }
    // An existing invoiceId wins: it gives a link to that receipt. Without one, the print button
    // appears only if canReceipt is true, and otherwise no receipt control is shown.
    val receipt = booking.invoiceId
    if (receipt != null) {
        // Remembered per receipt id, so recomposition reuses the same click lambda until the
        // invoice id changes.
        val openReceipt = remember(receipt) {
            {
                InvoiceNav.openId(receipt)
            }
        }
        TextButton(openReceipt, modifier = Modifier.heightIn(min = 48.dp).testTag("home_receipt")) {
            Text(HomeBookText.seeReceipt())
        }
    } else if (booking.canReceipt) {
        Button(
            { showRcpt = true }, Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("home_receipt_again")
        ) { Text(HomeBookText.giveReceipt()) }
    }
    if (showRcpt) {
        // Dismissing only hides the overlay. The trailing action hides it first and then calls
        // onOpen("done", booking.id).
        HomeDoneScreen(booking, { showRcpt = false }) {
            showRcpt = false
            onOpen("done", booking.id)
        }
    }
}

@Composable
internal fun HomeMoneyRows(booking: HomeBooking, maxLines: Int = 15) {
    val lines = HomeMoney.lines(booking)
    for ((label, amt) in lines)
        HomeLine(label, amt, maxLines = maxLines)
    // The total uses totalOrSum and gets the same maxLines as the item rows.
    HomeLine(HomeBookText.total(), HomeMoney.tk(booking.totalOrSum), bold = true, maxLines = maxLines, highlight = true, tag = "home_total")
    // The unpriced note appears under the total only when priced is false.
    if (!booking.priced) Text(
        HomeBookText.unpriced(),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 13.sp
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun HomePageChips(keys: List<String>, seg: String, label: (String) -> String, tagPrefix: String, dotKey: String? = null, onPick: (String) -> Unit) {
    val cs = MaterialTheme.colorScheme
    Surface(shape = RoundedCornerShape(12.dp), color = cs.surfaceContainerLow) {
        FlowRow(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            for (k in keys) {
                // Matching ignores case, so seg "Today" selects key "today".
                val on = seg.equals(k, true)
                val bg = if (on) cs.primary else cs.primaryContainer
                val fg = if (on) cs.onPrimary else cs.onPrimaryContainer
                Surface(
                    shape = RoundedCornerShape(22.dp), color = bg, contentColor = fg,
                    modifier = Modifier.clickable { onPick(k) }.testTag("$tagPrefix$k")
                ) {
                    Text(
                        label(k),
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 9.dp),
                        fontWeight = FontWeight.SemiBold, fontSize = 13.5.sp
                    )
                }
                // Marks the chip whose key is dotKey
                if (dotKey == k)
                    // The dot is its own FlowRow item after the chip, so it takes the 8dp gap and
                    // can wrap apart from it. A null dotKey never matches, so no dot is drawn.
                    Box(Modifier.size(8.dp).background(cs.error, CircleShape))
            }
        }
    }
}

/*
 * Renders a doctor's home-visit bookings: a list card whose text depends on the segment ("new",
 * "agreed", "done"), and a detail body chosen by booking status, plus a reason picker. Labels and
 * dates come from HomeBookText and HomeWhen. Taps and edits go back through callbacks, and the
 * reason picker keeps no state, so the caller must store the chosen reason and note.
 */


/**
 * Both the card tap and the "Answer" button call onOpen, so answering happens in the detail view
 * rather than on the card.
 */
@Composable
internal fun HomeProCardRow(booking: HomeBooking, seg: String, now: Long, onOpen: () -> Unit) {
    HomeCard(onClick = onOpen, modifier = Modifier.testTag("home_pro_card")) {
        // The status tag appears only in the "done" segment.
        if (seg == "done") {
            val (t, k) = HomeBookText.proTag(booking); HomeTag(t, k)
        }
        Text(booking.patientName, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // Finished bookings show only the date, while other segments show the day and time
        // relative to now.
        Text(
            if (seg == "done") HomeWhen.date(booking.day)
            else HomeWhen.list(booking.day, booking.time, now), fontSize = 15.sp,
        )
        // In "done", a recorded reason replaces the summary. Otherwise service names and the
        // amount taken are joined with " · ", skipping blank names or a null amount, so an empty
        // line results when both are missing. "agreed" adds the advance text only when paid is
        // above zero.
        Text(
            when (seg) {
                "done" -> HomeBookText.reasonText(booking)?.let { HomeBookText.reason(it) }
                    ?: listOfNotNull(
                        booking.serviceNames.takeIf { it.isNotBlank() },
                        booking.amountTaken?.let { HomeBookText.taken(it.toDouble()) },
                    ).joinToString(" · ")
                "agreed" -> homeListSub(booking) +
                    if (booking.paid > 0.0) HomeBookText.advanceGot() else ""
                else -> homeListSub(booking)
            }, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp,
        )
        // Only new requests get the lock line and the answer button.
        if (seg == "new") {
            HomeLockLine(HomeBookText.lockList(), true)
            Button(
                onClick = onOpen, modifier = Modifier.padding(top = 4.dp).heightIn(min = 48.dp)
                    .testTag("home_answer"),
            ) { Text("Answer") }
        }
    }
}

/**
 * Any status other than "requested" or "accepted", unknown ones included, falls to the ended view.
 * Only the agreed view receives paymentsSection.
 */
@Composable
internal fun ColumnScope.HomeProDetail(
    b: HomeBooking, pay: HomePay?, now: Long, showPatient: Boolean,
    onChanged: (String?, String?) -> Unit,
    paymentsSection: String = "receipts/payments",
) {
    when (b.status) {
        "requested" -> HomeRequestDetail(this, b, pay, now, showPatient, onChanged)
        "accepted" -> HomeAgreedDetail(b, now, onChanged, paymentsSection)
        else -> HomeEndedDetail(this, b, onChanged)
    }
}

/**
 * Each row is selected when the selected string equals that reason, so null selects none.
 */
@Composable
internal fun HomeReasonRadios(
    selected: String?, note: String, onReason: (String) -> Unit, onNote: (String) -> Unit,
) {
    HomeBookText.REASONS.forEach { r ->
        Row(Modifier.fillMaxWidth().heightIn(min = 48.dp).selectable(
            selected = selected == r, role = Role.RadioButton,
            onClick = { onReason(r) },
        ).testTag("home_reason_${r}"), verticalAlignment = Alignment.CenterVertically) {
            // onClick is null because the whole 48dp row is selectable, so a tap anywhere on it
            // reports the reason once.
            RadioButton(selected = selected == r, onClick = null)
            Spacer(Modifier.width(12.dp))
            Text(HomeBookText.reasonLabel(r), fontSize = 15.sp)
        }
    }
    // The note field shows only for "other"; choosing another reason hides it without clearing the
    // stored note.
    if (selected == "other") {
        // The free-text note is capped at 200 characters.
        OutlinedTextField(
            note, { onNote(it.take(200)) }, Modifier.fillMaxWidth()
                .testTag("home_reason_note"), label = { Text("My reason") },
            shape = RoundedCornerShape(10.dp),
        )
    }
}

/*
 * Handles the doctor's side of home visit bookings. answer checks the reply, sends it on a
 * coroutine, and reports the result through shared MutableState holders and a callback. busy
 * blocks a second send until the request finishes, and err holds the message shown to the user.
 * The composables draw the segment chips and the booking rows, joining their non-blank parts with
 * a middle dot.
 */


// Sends the doctor's answer to a home booking request; a refusal needs a reason.
internal fun answer(
  scope: CoroutineScope,
  busy: MutableState<Boolean>,
  reason: MutableState<String?>,
  err: MutableState<String?>,
  note: MutableState<String>,
  bk: HomeBooking,
  ctx: Context,
  onChanged: (String?, String?) -> Unit,
  accept: Boolean,
) {
  // A repeated tap while a request is running does nothing, so the same answer is never sent twice
  // at once.
  if (busy.value) return
  // A refusal must have a reason, and the "other" reason also needs a non-blank note. Otherwise
  // err is set and nothing is sent.
  if (!accept && reason.value == null) { err.value = HomeBookText.chooseReason(); return }
  if (!accept && reason.value == "other" && note.value.isBlank()) {
    err.value = HomeBookText.writeReason(); return
  }
  // err is cleared so an old message is gone while the new request runs.
  busy.value = true; err.value = null
  scope.launch {
    // Cancellation is passed on; a timeout is reported like any other failure.
    val result: Result<HomeBooking?> = try {
      // The reason is sent only with a refusal. The note is sent only when refusing with "other",
      // and an empty string is sent in every other case.
      Result.success(HomeBookApi.answer(bk.id, accept, if (accept) null else reason.value,
        if (!accept && reason.value == "other") note.value else ""))
    } catch (e: Throwable) {
      // TimeoutCancellationException is a subclass of CancellationException, so it must be
      // excluded by name to reach the failure branch.
      if (e is CancellationException && e !is TimeoutCancellationException) throw e
      Result.failure(e)
    }
    // After an accept, the caller gets "agreed" and the booking id. After a refusal, it gets two
    // nulls.
    result.fold(
      onSuccess = {
        Toast.makeText(ctx,
          if (accept) HomeBookText.agreedToast() else HomeBookText.reasonTold(),
          Toast.LENGTH_SHORT).show()
        if (accept) onChanged("agreed", bk.id) else onChanged(null, null)
      },
      onFailure = { err.value = it.userText() },
    )
    // Reached after both success and failure, so the buttons work again.
    busy.value = false
  }
}

@Composable
internal fun HomeSegChips(seg: String, button: Boolean, onPick: (String) -> Unit) {
  // Passes "new" as the fifth argument only when button is true.
  HomePageChips(
    listOf("new", "agreed", "done"), seg, ::homeSegLabel,
    "home_seg_", if (button) "new" else null, onPick)
}

@Composable
internal fun HomeWideRow(b: HomeBooking, busy: Boolean, now: Long, onClick: () -> Unit) {
  val ch = MaterialTheme.colorScheme
  // busy sets the selected state, the fill color and the border color together.
  Surface(
    Modifier.fillMaxWidth().heightIn(min = 64.dp)
      .selectable(selected = busy, onClick = onClick, role = Role.Button)
      .testTag("home_wide_row"),
    shape = RoundedCornerShape(14.dp),
    color = if (busy) ch.primaryContainer else ch.surfaceContainerLowest,
    border = BorderStroke(1.dp, if (busy) ch.primary else ch.surfaceVariant),
  ) {
    Column(Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
      Text(b.patientName, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
      Text(
        listOf(
          HomeWhen.list(b.day, b.time, now),
          b.area.split(",").first().trim(),
        ).filter { it.isNotBlank() }.joinToString(" · "),
        color = ch.onSurfaceVariant, fontSize = 13.sp,
      )
    }
  }
}

private fun homeListSub(b: HomeBooking): String {
  return listOf(
    b.area,
    b.serviceNames,
    HomeMoney.tk(b.totalOrSum) +
      if (b.nightFee > 0.0) HomeBookText.withNight() else "",
  ).filter { it.isNotBlank() }.joinToString(" · ")
}

/**
 * Any segment other than "agreed" or "done" gets the "new" label.
 */
fun homeSegLabel(seg: String): String {
  return when (seg) {
    "agreed" -> HomeBookText.segAgreed(); "done" -> HomeBookText.segDone()
    else -> HomeBookText.segNew()
  }
}
