/*
 * Shows a dialog listing prescriptions that MedAlarms.staleFor reports for the given list.
 * MedAlarmStalePrompt loads them in an effect, keeping the Rx objects in stale for StalePromptBody
 * and their ids in ids for the two buttons. The dialog exists only while ids is non-empty, so
 * clearing ids hides it until a new list reloads both states.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr

/** Body of the stale-alarm prompt: an explanation and one line per affected prescription. */
@Composable
private fun StalePromptBody(stale: MutableState<List<Rx>>) { Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
  Text(
      tr(
          "A newer prescription replaced these, but their medicine alarms are still on.",
          "নতুন প্রেসক্রিপশন আসায় এগুলো বদলে গেছে, কিন্তু ওষুধের অ্যালার্ম এখনো চালু।",
      ),
      style = MaterialTheme.typography.bodyMedium,
  )
  // One bullet line per stale prescription, built by formatStaleRx.
  Text(
      stale.value.joinToString("\n") { formatStaleRx(it) },
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall,
  )
} }

/**
 * Gives a line like "• name · day — A, B", with the day from Rules.formatDayDhaka(createdAt). A
 * prescription with no medicines ends right after the dash.
 */
private fun formatStaleRx(rx: Rx): CharSequence = "• " + rx.doctorName + " · " +
            Rules.formatDayDhaka(rx.createdAt) + " — " + rx.medicines.joinToString(", ") { it.name }

/** Asks once about prescriptions in [list] that a newer one replaced while their medicine alarms are still on. */
@Composable
internal fun MedAlarmStalePrompt(list: List<Rx>) {
    val context = LocalContext.current
    val stale = remember { mutableStateOf(emptyList<Rx>()) }
    val ids = remember { mutableStateOf(emptyList<String>()) }
    // Keyed on list, so only a new list refetches. Plain recompositions keep the current, possibly
    // dismissed, state.
    LaunchedEffect(list) {
        stale.value = MedAlarms.staleFor(context, list)
        ids.value = stale.value.map { it.id }
    }
    if (ids.value.isEmpty()) return
    AlertDialog(
        onDismissRequest = { ids.value = emptyList() },
        title = { Text(tr("Medicine alarms", "ওষুধের অ্যালার্ম")) },
        text = { StalePromptBody(stale) },
        confirmButton = { StaleTurnOffButton(ids.value, context, ids)() },
        dismissButton = { StaleKeepButton(context, ids.value, ids)() },
    )
}
