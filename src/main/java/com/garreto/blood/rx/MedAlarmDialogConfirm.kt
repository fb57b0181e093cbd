/*
 * Checks the medicine-alarm dialog's input when "Turn on" is tapped and asks MedAlarms.turnOn to
 * schedule reminders for the chosen times. Problems go into errorMsg and the dialog stays open.
 * onOn runs only after a nonzero result.
 */
package com.garreto.blood.rx

import android.content.Context

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garreto.blood.core.tr

/** Confirm button: turns the medicine alarms on, or shows why it can't. */
@Composable
internal fun Confirm(context: Context, rx: Rx, times: SnapshotStateList<String>, onOn: () -> Unit, startedUtc: MutableState<Long?>, earlier: MutableState<Boolean>, errorMsg: MutableState<String?>) { TextButton(onClick = { confirm(context, rx, times, onOn, startedUtc, earlier, errorMsg) }) { Text(tr("Turn on", "চালু করুন")) } }

private fun confirm(
    context: Context,
    rx: Rx,
    times: SnapshotStateList<String>,
    onOn: () -> Unit,
    startedUtc: MutableState<Long?>,
    earlier: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
) {
  val started = startedUtc.value
  // An earlier start with no day picked is rejected before anything is scheduled. This way turnOn
  // never gets a missing start day.
  if (earlier.value && started == null) {
    errorMsg.value = tr("Pick the day you started.", "কোন দিন শুরু করেছেন বেছে নিন।")
    return
  }
  // turnOn returns 0 when no dose is left to remind
  if (MedAlarms.turnOn(context, rx, times.toList(),
          if (earlier.value && started != null) MedDose.utcDayToLocalStart(started) else null) == 0) {
    // Zero means that, counted from the given start day, the course has no doses left.
    errorMsg.value = tr(
            "Nothing is left to remind — counting from that day, the course is already over.",
            "মনে করানোর মতো ডোজ বাকি নেই — সেই দিন থেকে ধরলে কোর্স শেষ হয়ে গেছে।",
        )
    return
  }
  // Reached only when turnOn scheduled something.
  onOn()
}
