/*
 * Builds the medicine-alarm dialog in Compose. MedAlarmDialog creates and remembers every piece of
 * dialog state, then hands the same state objects to MedAlarmDialogContent, which draws the body
 * and writes back into them. The body shows a time button for each dose slot, an optional "already
 * started" choice with its start date, the medicines with and without alarms, and notes about the
 * notification and exact-alarm permissions. Setting pick or pickDate from the body makes
 * MedAlarmDialog show a time or date picker on the next recomposition, and those pickers write
 * into times and startedUtc. Confirm is given times, earlier, startedUtc and errorMsg.
 */
package com.garreto.blood.rx

import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.doctor.Weekdays
import com.garreto.blood.notify.Notifier
import com.garreto.blood.settings.ChipRows

/**
 * Owns no state of its own. Every field is a reference to state remembered by MedAlarmDialog, so a
 * write here (pick, earlier, pickDate, errorMsg) reaches the caller's dialogs and its confirm
 * button. A new instance is built and invoked on each recomposition of the dialog text.
 */
internal class MedAlarmDialogContent(
    private val used: List<Int>,
    private val firstDay: Long,
    private val today: Long,
    private val rx: Rx,
    private val skipped: List<RxMed>,
    private val context: Context,
    private val askNotify: ManagedActivityResultLauncher<String, Boolean>,
    private val pick: MutableState<Int?>,
    private val times: SnapshotStateList<String>,
    private val earlier: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val startedUtc: MutableState<Long?>,
    private val pickDate: MutableState<Boolean>,
    private val ringOk: MutableState<Boolean>,
    private val exactOk: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Column(
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                tr(
                    en = "The phone will remind you at these times, for as many days as the doctor wrote.",
                    bn = "ডাক্তার যত দিন লিখেছেন, তত দিন এই সময়গুলোতে ফোন মনে করিয়ে দেবে।"
                ), style = MaterialTheme.typography.bodyMedium
            )
            // Each slot number is also an index into times, so every value in used must be a valid
            // index into that list. For example, used = [0, 2] shows two rows, reading times[0]
            // and times[2].
            used.forEach { slot ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        MedAlarms.slotLabel(slot),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall
                    )
                    // A non-null pick makes MedAlarmDialog open a time picker for this slot. That
                    // picker writes the new time back into times[slot].
                    OutlinedButton(onClick = { setPickSlot(slot, pick) }) {
                        Text(Weekdays.time(times[slot]))
                    }
                }
            }
            // Both values are local day starts from MedDose.dayStart, so a prescription made
            // earlier today does not count as earlier. The start question appears only for one
            // created on a previous day.
            if (firstDay < today) {
                Text(
                    tr(
                        en = "When did you start taking them?",
                        bn = "কবে থেকে খাচ্ছেন?"
                    ), style = MaterialTheme.typography.titleSmall
                )
                // The chips are keyed by these two strings. chipLabel and earlierSelected compare
                // against "earlier" only, so any other key is treated as starting today.
                val options = listOf("today", "earlier")
                val selected = setOf(
                    if (isEarlier(earlier)) "earlier" else "today"
                )
                val onPick = { s: String ->
                    earlierSelected(
                        earlierSelected = earlier,
                        errorMsg = errorMsg,
                        startedUtc = startedUtc,
                        pickDate = pickDate,
                        it = s
                    )
                }
                ChipRows(options, selected, label = { chipLabel(it) }, onToggle = onPick)
                // While "earlier" is selected, this button shows the chosen start date through
                // Rules.formatDate, or a prompt when none is set. Tapping it reopens the date
                // picker.
                if (isEarlier(earlier)) {
                    OutlinedButton(onClick = { pickDate.value = true }) {
                        Text(
                            startedUtc.value?.let { Rules.formatDate(it) } ?: tr(
                                en = "Choose date",
                                bn = "তারিখ বেছে নিন"
                            )
                        )
                    }
                }
            }
            // Recomputed on every composition. Only medicines whose dose maps to at least one slot
            // are listed here. skipped is a separate list that MedAlarms.skipped builds once per
            // rx.
            val withTimes = rx.medicines.filter { rxMed ->
                MedDose.slotsOf(rxMed.dose).isNotEmpty()
            }
            Text(
                withTimes.joinToString(
                    separator = "\n",
                    transform = { rxMed ->
                        medLine(rxMed)
                    }), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            if (skipped.isNotEmpty()) {
                Text(
                    tr(
                        en = "No alarm for these — the phone cannot tell when to remind:",
                        bn = "এগুলোর অ্যালার্ম হবে না — কখন মনে করাতে হবে ফোন বুঝতে পারছে না:"
                    ), style = MaterialTheme.typography.titleSmall
                )
                Text(
                    skipped.joinToString(
                        separator = "\n",
                        transform = { rxMed ->
                            medLine(rxMed)
                        }
                    ), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // ringOk starts from MedAlarms.canRing when the dialog first composes. After that it
            // changes only through the notification permission request's result.
            if (!isRingOk(ringOk)) {
                NoRingNote({
                    // Ask for the notification permission first; otherwise the user has to enable it in settings.
                    if (Build.VERSION.SDK_INT >= 33 && !Notifier.canNotify(context)) {
                        // From API 33, posting notifications needs this runtime permission. The
                        // launcher's result is written into ringOk, so granting it hides this
                        // note.
                        askNotify.launch("android.permission.POST_NOTIFICATIONS")
                    } else {
                        Notifier.openSystemSettings(context)
                    }
                })
            }
            // exactOk is read once from MedAlarms.exactAllowed when the dialog first composes.
            // Nothing in this dialog updates it after the settings screen is opened.
            if (!isExactOk(exactOk)) {
                Text(
                    tr(
                        en = "To ring on time, allow \"Alarms & reminders\" for Lifolo in the phone settings. Without it, the phone may delay the alarm by a few minutes.",
                        bn = "ঠিক সময়ে বাজাতে ফোনের সেটিংসে Lifolo-কে “অ্যালার্ম ও রিমাইন্ডার”-এর অনুমতি দিন। না দিলে ফোন কয়েক মিনিট দেরি করে বাজাতে পারে।"
                    ), style = MaterialTheme.typography.bodySmall
                )
                OutlinedButton(onClick = {
                    MedAlarms.openExactSettings(context)
                }) {
                    Text(
                        tr(
                            en = "Open settings",
                            bn = "সেটিংস খুলুন"
                        )
                    )
                }
            }
            // The error is cleared whenever a start chip is tapped and whenever a date is
            // confirmed in the date picker.
            ErrorText(errorMsg.value)
        }
    }

    companion object {
        /**
         * Formats one bullet line as the title and the how-to text joined by a dash. Both lists of
         * medicines use it.
         */
        private fun medLine(rxMed: RxMed): CharSequence {
            return "• ${rxMed.title} — ${rxMed.howTo}"
        }

        private fun setPickSlot(slot: Int, pick: MutableState<Int?>) {
            pick.value = slot
        }

        private fun setEarlier(value: Boolean, earlier: MutableState<Boolean>) {
            earlier.value = value
        }

        private fun chipLabel(s: String): String {
            return if (s == "earlier") {
                tr(
                    en = "I already started",
                    bn = "আগেই শুরু করেছি"
                )
            } else {
                tr(
                    en = "Starting today",
                    bn = "আজ থেকে শুরু"
                )
            }
        }

        /**
         * Runs on every chip tap. It sets earlier from the tapped key and clears any error.
         * Example: the first tap on "earlier" finds startedUtc null, so it sets pickDate and the
         * date picker opens at once. A later tap keeps the date already chosen. Tapping "today"
         * also leaves startedUtc as it is.
         */
        private fun earlierSelected(
            earlierSelected: MutableState<Boolean>,
            errorMsg: MutableState<String?>,
            startedUtc: MutableState<Long?>,
            pickDate: MutableState<Boolean>,
            it: String
        ) {
            setEarlier(it == "earlier", earlierSelected)
            errorMsg.value = null
            // Open the date picker right away when no start date has been chosen yet.
            if (isEarlier(earlierSelected) && startedUtc.value == null) {
                pickDate.value = true
            }
        }

        private fun isEarlier(earlier: MutableState<Boolean>): Boolean {
            return earlier.value
        }

        private fun isRingOk(ringOk: MutableState<Boolean>): Boolean {
            return ringOk.value
        }

        private fun isExactOk(exactOk: MutableState<Boolean>): Boolean {
            return exactOk.value
        }

        private fun <T> stateValue(state: MutableState<T>): T {
            return state.value
        }
    }
}

/** Says the phone can't ring while notifications are off, with the way to turn them on. */
@Composable
private fun NoRingNote(onFix: () -> Unit) {
    Text(
        tr("Notifications are off, so the phone can't remind you.", "নোটিফিকেশন বন্ধ, তাই ফোন মনে করাতে পারবে না।"),
        color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall,
    )
    // The button runs onFix. The caller passes a request for the notification permission, or
    // opening the system settings.
    OutlinedButton(onClick = onFix, content = ComposableSingletonsMedAlarmDialog.`lambda-8`)
}

/**
 * Sets the medicine alarms of [rx]: a time for each dose slot its medicines use, and, for a course
 * already under way, the day it started. [onChanged] runs once the alarms are on.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MedAlarmDialog(rx: Rx, onDismiss: () -> Unit, onChanged: () -> Unit) {
    val context = LocalContext.current
    // Collects the distinct slot numbers of all medicines in ascending order. Example: doses
    // giving [2, 0] and [2] produce [0, 2]. It is keyed on rx, so it is recomputed only when the
    // prescription changes.
    val used = remember(rx) { rx.medicines.flatMap { MedDose.slotsOf(it.dose) }.distinct().sorted() }
    val skipped = remember(rx) { MedAlarms.skipped(rx) }
    // Remembered without a key, so today stays fixed for as long as the dialog is shown, even past
    // midnight.
    val today = remember { MedDose.dayStart(System.currentTimeMillis()) }
    val firstDay = remember(rx) { MedDose.dayStart(rx.createdAt) }
    // Starts from MedAlarms.DEFAULT_TIMES and is indexed by slot number. Entries are hour:minute
    // strings, which the time picker parses and writes back.
    val times = remember { MedAlarms.DEFAULT_TIMES.toMutableStateList() }
    val pick = remember { mutableStateOf<Int?>(null) }
    val earlier = remember { mutableStateOf(false) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val startedUtc = remember { mutableStateOf<Long?>(null) }
    val pickDate = remember { mutableStateOf(false) }
    val ringOk = remember { mutableStateOf(MedAlarms.canRing(context)) }
    val exactOk = remember { mutableStateOf(MedAlarms.exactAllowed(context)) }
    // The permission result goes straight into ringOk. A grant hides the notifications-off note,
    // and a denial keeps it.
    val askNotify = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ringOk.value = it }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(tr("Medicine alarm", "ওষুধের অ্যালার্ম")) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                // Built fresh and invoked on each recomposition. Because the instance holds only
                // references to the state above, rebuilding it loses nothing.
                MedAlarmDialogContent(used, firstDay, today, rx, skipped, context, askNotify, pick, times,
                    earlier, errorMsg, startedUtc, pickDate, ringOk, exactOk)()
            }
        },
        confirmButton = { Confirm(context, rx, times, onChanged, startedUtc, earlier, errorMsg) },
        dismissButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsMedAlarmDialog.`lambda-5`) },
    )
    // While pick holds a slot, a time picker is shown over the main dialog. Confirming or
    // dismissing it sets pick back to null.
    pick.value?.let { slot ->
        val (h, m) = times[slot].split(':').map { it.toInt() }
        val state = rememberTimePickerState(h, m)
        // Confirming writes the picked time zero-padded, so hour 7 and minute 5 become "07:05".
        // Dismissing closes the picker and leaves times unchanged.
        AlertDialog(
            onDismissRequest = { pick.value = null },
            text = { TimePicker(state) },
            confirmButton = {
                TextButton(onClick = {
                    times[slot] = "%02d:%02d".format(state.hour, state.minute)
                    pick.value = null
                }, content = ComposableSingletonsMedAlarmDialog.`lambda-1`)
            },
        )
    }
    if (pickDate.value) {
        // Opens on the start date already chosen, otherwise on today. MedDose.localDayAsUtc
        // converts today because the date picker works in UTC-midnight milliseconds.
        val state = rememberDatePickerState(startedUtc.value ?: MedDose.localDayAsUtc(today))
        // Confirming stores selectedDateMillis, which is null if no day is selected, clears the
        // error and closes the picker. Dismissing only closes it and keeps the previous
        // startedUtc.
        DatePickerDialog(
            onDismissRequest = { pickDate.value = false },
            confirmButton = {
                TextButton(onClick = {
                    startedUtc.value = state.selectedDateMillis
                    errorMsg.value = null
                    pickDate.value = false
                }, content = ComposableSingletonsMedAlarmDialog.`lambda-1`)
            },
        ) { DatePicker(state) }
    }
}
