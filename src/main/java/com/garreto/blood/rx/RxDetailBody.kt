/*
 * Renders the scrollable body of a prescription detail dialog and picks its sections from the
 * asDoctor flag, whether a patient profile is present, and whether the prescription has a diet
 * plan, exercises only, or neither. RxDetailBody keeps no state of its own. Every MutableState
 * comes from its owner and is written by clicks, switches and launched actions, so flags such as
 * alarmsState, confirmUnclaimState and confirmCancelState only ask the owner to open a dialog. The
 * private composables below each draw one section. Only RxWriteAgainPart remembers its own state,
 * and it calls onChanged when its flow finishes.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.account.CareMode
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Rules
import com.garreto.blood.core.data.Profile
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.doctor.Practice
import com.garreto.blood.doctor.packages.NextSessionBlock
import com.garreto.blood.shop.print.DocShareSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Scaffold body of the prescription detail dialog. It works on the
// state it was given by the dialog.
internal class RxDetailBody(
    private val asDoctor: Boolean,
    private val profile: Profile?,
    private val rx: Rx,
    private val shown: Rx,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onOpenRx: (String) -> Unit,
    private val snack: SnackbarHostState,
    private val codeNowState: MutableState<String>,
    private val onChanged: () -> Unit,
    private val errorMsgState: MutableState<String?>,
    private val doctorLabsState: MutableState<List<DoctorLab>?>,
    private val doctorSubsState: MutableState<List<RxSubstitution>>,
    private val fullState: MutableState<Rx?>,
    private val alarmOnState: MutableState<Boolean>,
    private val busyState: MutableState<Boolean>,
    private val alarmsState: MutableState<Boolean>,
    private val confirmUnclaimState: MutableState<Boolean>,
    private val confirmCancelState: MutableState<Boolean>
) {
    /**
     * Lets the owner call the body like a composable with the scaffold's padding. The scaffold
     * padding is applied before verticalScroll, so those insets stay fixed, while the inner 16.dp
     * scrolls with the content.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            ErrorText(errorMsgState.value)
            // True only in the patient view with a loaded profile. It gates the timeline and
            // activity sections and keeps the paper out of the when block below.
            val canRate = !asDoctor && profile != null
            val hasDietPlan = rx.diet != null
            // Example: a null diet and two exercises give true. A diet with exercises gives false,
            // so the diet view takes over and the exercise block is skipped.
            val exerciseOnly = !hasDietPlan && rx.exercises.isNotEmpty()
            if (exerciseOnly) {
                Text(
                    ExText.byLine(rx),
                    fontSize = 14.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.testTag("ex_by_line")
                )
                ExerciseView(shown, asDoctor, false)
                RxPrintButton(shown, { errorMsgState.value = it })
            }
            // Patients with a profile get the paper inside the activity section below.
            when {
                hasDietPlan -> DietView(shown)
                // The when draws at most one item. Diet prescriptions get DietView; otherwise
                // doctors and patients without a profile get the paper. The last argument is false
                // exactly when the exercise block above was drawn.
                !canRate -> RxPaper(shown, asDoctor, !exerciseOnly)
            }
            // Doctors: this prescription's lab reports.
            if (asDoctor) {
                // A null list means the reports are not loaded yet, so nothing is drawn. An empty
                // list can still show the card when tests were ordered.
                doctorLabsState.value?.let { labs ->
                    // Only shown when there are reports or the prescription orders tests.
                    if (labs.isNotEmpty() || rx.tests.isNotEmpty()) {
                        DoctorLabsCard(
                            labs,
                            tr(
                                "The patient has not sent these tests to a partner lab yet",
                                "রোগী এখনো কোনো পার্টনার ল্যাবে পরীক্ষা পাঠাননি"
                            )
                        )
                    }
                }

                // Substitution suggestions for the prescribed medications.
                val subs = doctorSubsState.value
                if (subs.isNotEmpty()) {
                    Card(
                        modifier = Modifier.testTag("rx_substitutions"),
                        colors = CardDefaults.cardColors(
                            containerColor =
                                MaterialTheme.colorScheme.surfaceContainerLow
                        )
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text(
                                tr(
                                    "Lower-cost equivalents to consider",
                                    "বিবেচ্য সাশ্রয়ী সমমানের ওষুধ"
                                ),
                                fontWeight = FontWeight.SemiBold
                            )
                            // s.i indexes rx.medicines, and getOrNull with orEmpty turns an
                            // out-of-range index into an empty name instead of a crash. Blank
                            // generic and form values are dropped. Example: a medicine named A, a
                            // substitute B, generic x and a blank form give "• A → B (x)". If both
                            // are blank, the line ends in "()".
                            subs.forEach { s ->
                                Text(
                                    "• ${rx.medicines.getOrNull(s.i)?.name.orEmpty()} → ${s.given.name} (${listOf(s.given.generic, s.given.form).filter { it.isNotBlank() }.joinToString(", ")})",
                                    fontSize = 13.sp
                                )
                            }
                            Text(
                                tr(
                                    "Information only — your doctor decides whether a substitution is appropriate. Source: FDA Orange Book.",
                                    "জ্ঞাতার্থে — স্থলাভিষিক্ত ব্যবস্থা সঠিক কি না তা ডাক্তার সিদ্ধান্ত নেবেন। তথ্যসূত্র: FDA Orange Book."
                                ),
                                fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                }
            }

            // Patient timeline for non-diet prescriptions; shows the full prescription once loaded.
            if (canRate && !hasDietPlan) {
                // This state is remembered inside the if, so it resets to false whenever this
                // branch leaves composition and comes back.
                val rxAssessedState = remember { mutableStateOf(false) }
                RxTimelineCard(
                    fullState.value ?: rx,
                    rxAssessedState.value,
                    { checked: Boolean ->
                        scope.launch {
                            // A new RxMarkDoneAction is built for each toggle and run in the
                            // launched coroutine. Whatever it writes lands in the owner's
                            // fullState, alarmOnState and errorMsgState.
                            RxMarkDoneAction(
                                rxAssessedState, rx, checked, context,
                                fullState, alarmOnState, scope, snack, errorMsgState
                            ).run()
                        }
                    },
                    onOpenRx
                )
            }
            // The profile null check repeats what canRate already holds, because canRate is a
            // plain Boolean. The direct check lets the compiler smart-cast profile to non-null for
            // this call.
            if (canRate && profile != null && !hasDietPlan) {
                RxActivitySection(
                    shown,
                    profile,
                    snack,
                    { code: String ->
                        codeNowState.value = code
                        // The code is stored before onChanged runs, so the owner already sees the
                        // new value when it reacts.
                        onChanged()
                    }
                ) {
                    RxPaper(shown, false, !exerciseOnly)
                }
            }
            // Exercise-only prescriptions already got their print button beside the exercises.
            // Diet prescriptions get theirs here, after the diet chart.
            if (hasDietPlan) {
                RxPrintButton(shown, { errorMsgState.value = it })
            }
            if (asDoctor) {
                RxWriteAgainPart(rx = rx, onChanged = onChanged)
            }
            if (!asDoctor && !rx.cancelled) {
                // Booked follow-up that is still ahead.
                val fu = rx.followUpBookDate
                // The >= against today's UTC midnight keeps a follow-up booked for today visible
                // all day. A follow-up without a chamberIndex is never shown.
                if (fu != null && rx.chamberIndex != null && fu >= Rules.todayUtcMidnight()) {
                    Card(
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.secondaryContainer
                        )
                    ) {
                        RxFollowUpCard(fu, rx, scope, busyState, errorMsgState, snack)
                    }
                }
                // Switching on only raises alarmsState for the owner's alarm dialog. Switching off
                // cancels this prescription's alarms at once and clears alarmOnState.
                MedAlarmSection(
                    rx,
                    alarmOnState.value,
                    { alarmsState.value = true },
                    {
                        MedAlarms.turnOff(context, rx.id)
                        alarmOnState.value = false
                    }
                )
            }
            // Offered only for prescriptions claimed by code, and only while CareMode.asUid is
            // null.
            if (rx.claimedByCode && CareMode.asUid.value == null) {
                TextButton(
                    onClick = { confirmUnclaimState.value = true },
                    modifier = Modifier.testTag("rx_unclaim")
                ) { Text(tr("This isn't mine — unlink me", "এটি আমার নয় — আমার সাথে যুক্ত নয়")) }
            }
            if (asDoctor && !rx.cancelled) {
                // Only raises confirmCancelState; the cancellation itself waits for the owner's
                // confirm dialog.
                TextButton(onClick = { confirmCancelState.value = true }) {
                    Text(tr("Cancel this prescription", "এই প্রেসক্রিপশন বাতিল করুন"), color = MaterialTheme.colorScheme.error)
                }
            }
            // Psychiatry prescriptions written by the signed-in doctor, behind the psy_next feature.
            if (asDoctor && !rx.cancelled &&
                Practice.rxMode(rx) == Practice.RxMode.PSYCH &&
                rx.doctorUid == LoginGate.uid.value &&
                featureOn("psy_next")) {
                // All four conditions must hold, so a psychiatry prescription written by a
                // different doctor gets no next-session block.
                NextSessionBlock(rxId = rx.id)
            }
        }
    }
}

/** Shares or prints the prescription as a PDF or pictures. */
@Composable
private fun RxPrintButton(rx: Rx, onError: (String) -> Unit) {
    // Local flag: the share sheet stays visible while it is true, and dismissing the sheet resets
    // it.
    var show by remember { mutableStateOf(false) }
    OutlinedButton(onClick = { show = true }, modifier = Modifier.testTag("rx_print")) {
        ButtonContent(false, tr("Share or print", "শেয়ার বা প্রিন্ট"), R.drawable.ic_share)
    }
    // Each sheet action receives a Context and hands it to RxPdf together with this prescription.
    // Errors go to onError, which both callers route into errorMsgState for the ErrorText at the
    // top of the body.
    if (show) DocShareSheet(tr("Share or print the prescription", "প্রেসক্রিপশন শেয়ার বা প্রিন্ট"),
        onDismiss = { show = false }, onError = onError,
        pages = { c -> RxPdf.images(c, rx) },
        shareImages = { c, files -> RxPdf.shareImages(c, files) },
        sharePdf = { c -> RxPdf.share(c, rx) },
        printPdf = { c -> RxPdf.print(c, rx) })
}

/** The diet chart of a diet prescription, part by part. */
@Composable
private fun DietView(rx: Rx) {
    // Draws nothing when there is no diet, although the body only calls this when rx.diet is set.
    val diet = rx.diet ?: return
    Card(Modifier.fillMaxWidth().testTag("diet_view")) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(rx.doctorName, fontWeight = FontWeight.SemiBold)
            // Only the keys in diet.written are drawn, in that order. Each one is labelled through
            // RxDiet.label and shows diet[key].
            diet.written.forEach { key -> PaperBlock(RxDiet.label(key), diet[key]) }
        }
    }
}

/** A booked follow-up that is still ahead, and the serial request for it. */
@Composable
private fun RxFollowUpCard(
    date: Long, rx: Rx, scope: CoroutineScope, busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>, snack: SnackbarHostState,
) {
    // The context is captured during composition, because bookSerialRequest needs it later inside
    // the launched coroutine.
    val context = LocalContext.current
    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(FollowUpText.booked(date), fontWeight = FontWeight.SemiBold)
        // busy is the owner's shared flag. While a request runs, this button is disabled and
        // ButtonContent gets the busy value.
        OutlinedButton(
            onClick = { scope.launch { bookSerialRequest(busy, errorMsg, rx, date, snack, scope, context) } },
            enabled = !busy.value, modifier = Modifier.testTag("rx_book_serial"),
        ) { ButtonContent(busy.value, tr("Ask for a serial", "সিরিয়াল চান")) }
    }
}

/** The medicine alarm switch: on opens the alarm dialog, off turns the alarms off. */
@Composable
private fun MedAlarmSection(rx: Rx, on: Boolean, onTurnOn: () -> Unit, onTurnOff: () -> Unit) {
    // When canAlarm is false the whole row is skipped, so there is no switch to toggle.
    if (!MedAlarms.canAlarm(rx)) return
    Row(Modifier.fillMaxWidth().testTag("med_alarm_row"), verticalAlignment = Alignment.CenterVertically) {
        Text(tr("Medicine alarm", "ওষুধের অ্যালার্ম"), Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
        // The Switch passes its new value: true calls onTurnOn and false calls onTurnOff. The
        // shown position follows only the on argument.
        Switch(on, { if (it) onTurnOn() else onTurnOff() }, Modifier.testTag("med_alarm_switch"))
    }
}

/** The doctor's "write again": the earlier prescription opens as a new one for the same patient. */
@Composable
private fun RxWriteAgainPart(rx: Rx, onChanged: () -> Unit) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // draft holds what runRxWriteAgain prepared. asking is the target awaiting the keep-or-replace
    // choice, writing is the target being written, and picking keeps the picker scaffold open.
    val draft = remember { mutableStateOf<RxAgainDraft?>(null) }
    val asking = remember { mutableStateOf<RxTarget?>(null) }
    val writing = remember { mutableStateOf<RxTarget?>(null) }
    val picking = remember { mutableStateOf(false) }
    // The launched runRxWriteAgain fills these states, and busy disables the button until it
    // returns.
    OutlinedButton(
        onClick = { scope.launch { runRxWriteAgain(busy, errorMsg, rx, draft, asking, writing, picking) } },
        enabled = !busy.value, modifier = Modifier.testTag("rx_write_again"),
    ) { ButtonContent(busy.value, RxTplText.again()) }
    ErrorText(errorMsg.value)
    // The picker is full-screen, and dismissing it only clears picking.
    if (picking.value) FullScreenDialog({ picking.value = false }) { RxWriteAgainScaffold(scope, picking, draft, asking, writing) }
    val ask = asking.value
    val d = draft.value
    // The keep-or-replace question needs both a target and a draft. Dismissing it clears asking
    // but leaves the draft in place.
    if (ask != null && d != null) AlertDialog(
        onDismissRequest = { asking.value = null },
        text = { Text(RxTplText.againAsk()) },
        confirmButton = { RxWriteAgainReplaceButton(scope, ask, d, asking, writing)() },
        dismissButton = { RxWriteAgainKeepButton(ask, asking, writing)() },
    )
    // The writer stays open while a target is set. On finish it clears writing first and then
    // calls onChanged, so the owner reloads after the writer has closed.
    writing.value?.let { target -> RxWriteFor(target) { writing.value = null; onChanged() } }
}
