package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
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
  // One bullet line per stale prescription, joined by newlines. An empty list renders empty text.
  Text(
      medAlarmStalePromptStale(stale).joinToString("\n") { formatStaleRx(it) },
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodySmall,
  )
} }

/**
 * For doctorName "X" with medicines "A" and "B", this gives "• X · <formatted day> — A, B".
 */
private fun formatStaleRx(rx: Rx): CharSequence = "• " + rx.doctorName + " · " +
            Rules.formatDayDhaka(rx.createdAt) + " — " + rx.medicines.joinToString(", ") { it.name }
