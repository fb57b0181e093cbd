/*
 * Draws the safety-watching part of a column from state owned by the caller: a retry row or
 * nothing until data arrives, then cards for people still out, rows from today that have ended,
 * and a stop link per watched person. It writes state back only to ask for a reload, by bumping
 * reloadState, or to start a stop, by putting a uid and name pair into stoppingState. The day
 * treated as today comes from now.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.LoadFailedRow

/**
 * Keeps no state of its own, so what is shown follows the holders passed in.
 */
internal class SafetyWatchingScreen2(
    private val watchingState: MutableState<SafetyWatching?>,
    private val errState: MutableState<String?>,
    private val reloadState: MutableIntState,
    private val now: Long,
    private val stopErrState: MutableState<String?>,
    private val stoppingState: MutableState<Pair<String, String>?>,
) {
    @Composable
    fun ColumnScope.Content() {
        HomeTitle(SafetyText.watching())

        val w = watchingState.value
        // Without data, only the title and any load error show, and the return skips every section
        // below, stop links included.
        if (w == null) {
            errState.value?.let {
                LoadFailedRow(it, { reloadState.intValue++ })
            }
            return
        }

        // One card per uid among those currently out, keeping the most recently started row.
        val atHospital = w.items.filter { it.status == "out" }
            .groupBy { it.uid }
            .map { (_, rows) -> rows.maxBy { it.startedAt } }
        // With nobody out, this placeholder shows and the loop below draws nothing.
        if (atHospital.isEmpty()) {
            Text(
                SafetyText.nobodyOut(),
                modifier = Modifier.testTag("safety_nobody_out"),
                fontSize = 15.sp,
            )
        }
        atHospital.forEach { out -> SafetyOutCard(out) }

        // Rows that are no longer out and started today, newest first.
        val today = HomeWhen.today(now)
        // A row that is still out is never repeated here, even if it started today.
        val visits = w.items.filter { it.status != "out" && HomeWhen.dayOf(it.startedAt) == today }
            .sortedByDescending { it.startedAt }
        if (visits.isNotEmpty()) {
            Text(SafetyText.earlier(), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            for (out in visits) {
                // safetyWatchingCard returns a function, which is applied to the card's own scope.
                HomeCard(padding = 12.dp) { safetyWatchingCard(out)(this) }
            }
        }

        // This is non-null only when exactly one person is watched, so zero or several people give
        // onlyFirst a null name.
        val first = w.people.singleOrNull()
        Text(
            SafetyText.onlyFirst(first?.second),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )
        // One stop action per watched person, at least 48dp tall.
        for ((uid, name) in w.people) {
            // The name is only shown when there is more than one person to choose from.
            val ambiguous = w.people.size > 1
            Box(
                Modifier.heightIn(min = 48.dp)
                    .clickable(role = Role.Button) {
                        // Clearing the error first keeps an earlier stop error from showing
                        // against the new choice.
                        stopErrState.value = null
                        stoppingState.value = uid to name
                    }
                    .testTag("safety_stop_$uid"),
                Alignment.CenterStart,
            ) {
                // With one person the link text gets null, and with two, each link gets its own
                // name.
                val shown = if (ambiguous) name else null
                Text(SafetyText.stop(shown), color = MaterialTheme.colorScheme.error,
                    fontSize = 14.sp, textDecoration = TextDecoration.Underline)
            }
        }
    }
}
