/*
 * Shows one prescription in a dialog, and summarises one as a card in a list. RxDetailDialog keeps
 * its dialog state in remembered MutableStates and loads extra data through RxApi in launched
 * effects. It passes the state holders themselves to RxDetailDialog5, which writes them. Flags set
 * there open the share sheet, the alarm dialog, the remove confirmation or the cancel dialog, all
 * drawn after the main dialog. RxListCard builds a DirectoryCard row, and compact switches the
 * title, subtitle and hidden details.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.CardStatus
import com.garreto.blood.core.ui.DetailDialog
import com.garreto.blood.core.ui.DirectoryCard
import com.garreto.blood.doctor.Practice
import com.garreto.blood.shop.print.DocShareSheet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun RxDetailDialog(
    rx: Rx,
    asDoctor: Boolean,
    onDismiss: () -> Unit,
    onDone: () -> Unit = {},
    p: Profile? = null,
    onUpdate: ((String) -> Unit)? = null,
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each state is kept twice: as a holder, handed whole to the body so it can write it, and as a
    // delegated var for reads and writes in this function.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val msgState = remember { mutableStateOf<String?>(null) }
    var msg by msgState
    val confirmDelState = remember { mutableStateOf(false) }
    var confirmDel by confirmDelState
    val confirmRemoveState = remember { mutableStateOf(false) }
    var confirmRemove by confirmRemoveState
    val showShareState = remember { mutableStateOf(false) }
    var showShare by showShareState
    val snack = remember { androidx.compose.material3.SnackbarHostState() }
    val showAlarmState = remember { mutableStateOf(false) }
    var showAlarm by showAlarmState
    // MedAlarms.isOn is read only when the state is first remembered; the remember has no key, so
    // it is not read again when rx changes.
    val alarmOnState = remember { mutableStateOf(MedAlarms.isOn(ctx, rx.id)) }
    var alarmOn by alarmOnState

    // showSnackbar suspends until the snackbar goes away, so it runs in its own coroutine and the
    // caller returns at once.
    fun info(m: String) {
        scope.launch { snack.showSnackbar(m) }
    }

    // A cancelled prescription turns off its medicine alarms.
    LaunchedEffect(rx.id, rx.cancelled) {
        // The effect runs again whenever rx.id or rx.cancelled changes. Clearing alarmOn keeps the
        // local flag in step with the alarms that were just turned off.
        if (rx.cancelled && alarmOn) {
            MedAlarms.turnOff(ctx, rx.id)
            alarmOn = false
        }
    }
    // The doctor's view loads the lab list and the substitutions together.
    val doctorSubsState = remember { mutableStateOf<List<RxSubstitution>>(emptyList()) }
    var doctorSubs by doctorSubsState
    val doctorLabsState = remember { mutableStateOf<List<DoctorLab>?>(null) }
    var doctorLabs by doctorLabsState
    // Runs only in the doctor's view. The pair's first item fills the lab list and its second item
    // the substitutions.
    LaunchedEffect(rx.id, asDoctor) {
        if (asDoctor) {
            // A timeout counts as a failed load; any other cancellation is passed on.
            val r = try {
                RxApi.doctorView(rx.id)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            // On a failed load neither state is written, so doctorLabs stays null and doctorSubs
            // stays empty.
            if (r != null) {
                doctorLabs = r.first
                doctorSubs = r.second
            }
        }
    }
    // A patient's prescription with a state loads its full body once, unless
    // the passed-in copy already carries the timeline.
    val fullState = remember { mutableStateOf(if (rx.state?.timeline != null) rx else null) }
    var full by fullState
    LaunchedEffect(rx.id, asDoctor) {
        // The full == null check stops a second fetch once a body is held. A failed fetch leaves
        // full null, and it is tried again only when rx.id or asDoctor changes.
        if (!asDoctor && rx.state != null && full == null) {
            full = try {
                RxApi.get(rx.id)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
        }
    }
    // The code can be edited here; the shown copy carries the edited code.
    val codeState = remember(rx.id) { mutableStateOf(rx.code) }
    var code by codeState
    // A copy is made only when the code was edited: with rx.code "A" and code "B", shown is rx
    // with code "B". The share and print calls below use shown, so they carry the edited code.
    val shown = if (code != rx.code) rx.copy(code = code) else rx
    // RxDetailDialog5 returns a composable that the trailing () invokes as the dialog's content.
    // Its onUpdate callback reports this prescription's id.
    DetailDialog(onDismiss) {
        // The body writes these states itself; another prescription it links to opens through RxNav.
        RxDetailDialog5(rx, onDismiss, showShareState, snack, asDoctor, p, shown, scope, ctx,
            { id -> RxNav.rxId.value = id; onDismiss() }, codeState, { onUpdate?.invoke(rx.id) }, msgState,
            doctorLabsState, doctorSubsState, fullState, alarmOnState, busyState, showAlarmState,
            confirmRemoveState, confirmDelState)()
    }
    // Each page, share and print call works on shown. Errors are stored in msg, which the body
    // receives through msgState.
    if (showShare) DocShareSheet(tr("Share or print the prescription", "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09b6\u09c7\u09af\u09bc\u09be\u09b0 \u09ac\u09be \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f"),
        onDismiss = { showShare = false },
        onError = { msg = it },
        pages = { c -> RxPdf.images(c, shown) },
        shareImages = { c, files -> RxPdf.shareImages(c, files) },
        sharePdf = { c -> RxPdf.share(c, shown) },
        printPdf = { c -> RxPdf.print(c, shown) })
    // A change closes the dialog, marks the alarm as on and confirms it in a snackbar.
    if (showAlarm) MedAlarmDialog(rx, onDismiss = { showAlarm = false },
        onChanged = {
            showAlarm = false
            alarmOn = true
            info(tr("Medicine alarm is on", "\u0993\u09b7\u09c1\u09a7\u09c7\u09b0 \u0985\u09cd\u09af\u09be\u09b2\u09be\u09b0\u09cd\u09ae \u099a\u09be\u09b2\u09c1 \u09b9\u09af\u09bc\u09c7\u099b\u09c7"))
        })
    // While busy, a tap outside the dialog does not close it, and both buttons are disabled, so
    // unclaim cannot be started twice.
    if (confirmRemove) AlertDialog(
        onDismissRequest = { if (!busy) confirmRemove = false },
        confirmButton = {
            TextButton(enabled = !busy, onClick = {
                busy = true
                scope.launch {
                    try {
                        // Only after unclaim succeeds are the confirmation closed, onDone called
                        // and the whole dialog dismissed, in that order.
                        RxApi.unclaim(rx.id)
                        confirmRemove = false
                        onDone()
                        onDismiss()
                    } catch (e: Exception) {
                        // The exception's message may be null, and then msg becomes null too.
                        msg = e.message
                    } finally {
                        // busy is cleared in finally, so the buttons are enabled again after both
                        // success and failure.
                        busy = false
                    }
                }
            }) { Text(tr("Remove", "\u09b8\u09b0\u09bf\u09af\u09bc\u09c7 \u09a6\u09bf\u09a8")) }
        },
        dismissButton = {
            TextButton(enabled = !busy, onClick = { confirmRemove = false }) { Text(tr("Cancel", "\u09ac\u09be\u09a4\u09bf\u09b2")) }
        },
        title = { Text(tr("Remove from account?", "\u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u09a5\u09c7\u0995\u09c7 \u09b8\u09b0\u09be\u09ac\u09c7\u09a8?")) },
        text = {
            Text(if (asDoctor) tr("This prescription was added to an account with its code. If it is the wrong account, remove it. It becomes a paper prescription again.",
                "\u098f\u0987 \u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u0995\u09cb\u09a1 \u09a6\u09bf\u09af\u09bc\u09c7 \u098f\u0995\u099f\u09be \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f\u09c7 \u09af\u09cb\u0997 \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u09ad\u09c1\u09b2 \u09b9\u09b2\u09c7 \u09b8\u09b0\u09bf\u09af\u09bc\u09c7 \u09a6\u09bf\u09a8\u0964 \u098f\u099f\u09be \u0986\u09ac\u09be\u09b0 \u0995\u09be\u0997\u099c\u09c7\u09b0 \u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09b9\u09af\u09bc\u09c7 \u09af\u09be\u09ac\u09c7\u0964")
            else tr("It will leave your account and become a paper prescription again. You can add it again with its code.",
                "\u098f\u099f\u09be \u0986\u09aa\u09a8\u09be\u09b0 \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u09a5\u09c7\u0995\u09c7 \u099a\u09b2\u09c7 \u09af\u09be\u09ac\u09c7, \u0986\u09ac\u09be\u09b0 \u0995\u09be\u0997\u099c\u09c7\u09b0 \u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8 \u09b9\u09ac\u09c7\u0964 \u0995\u09cb\u09a1 \u09a6\u09bf\u09af\u09bc\u09c7 \u0986\u09ac\u09be\u09b0 \u09af\u09cb\u0997 \u0995\u09b0\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac\u09c7\u09a8\u0964"))
        })
    // RxCancelDialog does the cancelling itself. On success this closes it, calls onDone and
    // dismisses the detail dialog, as removal does.
    if (confirmDel) RxCancelDialog(rx.id, onDismiss = { confirmDel = false }, onDone = { confirmDel = false; onDone(); onDismiss() })
}

/**
 * compact shows the patient as the title and the rest of the patient line as the subtitle.
 * Otherwise the card shows the doctor and degrees, dims cancelled prescriptions and adds a status
 * line.
 */
@Composable
fun RxListCard(rx: Rx, compact: Boolean, onClick: () -> Unit) {
    // On the patient's list a prescription with a state hides its tests and follow-up.
    val hideDetails = !compact && rx.state != null
    // A cancelled Rx is dimmed on the patient's list.
    Box(Modifier.alpha(if (!compact && rx.cancelled) 0.72f else 1f).testTag("rx-card")) {
        // The title is the patient's name on a compact card and the doctor's name otherwise.
        val title = if (compact) rx.patientName else rx.doctorName
        // The compact subtitle strips the patient's name and then " · " from patientLine, so "Name
        // · 34 y" becomes "34 y"; a blank result gives no subtitle. The meta line joins the
        // practice header tag (only on non-compact cards) and the creation day with " · ". The
        // medicine line lists up to three names and counts the rest, so five medicines give "a, b,
        // c +2". The filter drops every contact line whose text is blank. The trailing status line
        // appears only on a non-compact card whose RxStateText.primary is not null.
        DirectoryCard(
            title,
            if (rx.diet != null) R.drawable.ic_restaurant else R.drawable.ic_medication,
            subtitle = if (compact) rx.patientLine.removePrefix(rx.patientName).removePrefix(" · ").takeIf { it.isNotBlank() }
            else rx.degrees.takeIf { it.isNotBlank() },
            status = if (rx.cancelled) CardStatus(tr("Cancelled", "\u09ac\u09be\u09a4\u09bf\u09b2"), false) else null,
            meta = listOfNotNull(if (compact) null else Practice.rxHeaderTag(rx), Rules.formatDayDhaka(rx.createdAt)).joinToString(" · "),
            contacts = listOf(R.drawable.ic_medication to (rx.medicines.take(3).joinToString(", ") { it.name } +
                (if (rx.medicines.size > 3) " +${num(rx.medicines.size - 3)}" else "")),
                R.drawable.ic_restaurant to (rx.diet?.summary() ?: ""),
                R.drawable.ic_fitness_center to (if (rx.exercises.isNotEmpty()) RxTplText.exercises(rx.exercises.size) else ""),
                R.drawable.ic_list_alt to (if (!hideDetails && rx.tests.isNotEmpty()) tr("${rx.tests.size} test(s)", "${num(rx.tests.size)}\u099f\u09be \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be") else ""),
                R.drawable.ic_calendar_month to (rx.followUpDate?.takeIf { !hideDetails }?.let { tr("Come again: ", "\u0986\u09ac\u09be\u09b0 \u09a6\u09c7\u0996\u09be\u09ac\u09c7\u09a8: ") + Rules.formatDate(it) } ?: "")).filter { it.second.isNotBlank() },
            onClick = onClick,
            trailing = if (!compact && RxStateText.primary(rx) != null) { { RxStatusLine(rx) } } else null)
    }
}
