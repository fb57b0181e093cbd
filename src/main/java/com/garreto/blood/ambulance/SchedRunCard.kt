/*
 * Draws one run of a schedule as a padded column: a status line built by SchedText.run, then up to
 * two text buttons chosen by the run's and the schedule's status. Neither button does any work
 * itself. One navigates through go to the fixed route "calls/active". The other writes "run:<seq>"
 * into ask, which tells the reader of ask which run was picked. The shared busy state disables the
 * cancel button while any schedule action is pending.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton

/**
 * One run of a schedule: its status line, a link to the active call while it is started,
 * and, for a non-driver, a cancel button for a waiting run of an accepted schedule.
 *
 * @param go navigates to the given route.
 */
@Composable
internal fun ColumnScope.SchedRunCard(
  run: SchedRun,
  go: (String) -> Unit,
  driver: Boolean,
  sched: AmbSched,
  ask: MutableState<String?>,
  busy: MutableState<String?>,
  cs: ColorScheme,
) {
            Column(
              Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 6.dp),
              verticalArrangement = Arrangement.Top,
              horizontalAlignment = Alignment.Start,
            ) {
              // the run's plain-words line.
              val runText = SchedText.run(run.seq, run.at, run.status)
              Text(runText, style = MaterialTheme.typography.bodyMedium)
              // The link needs both a started run and a non-null requestId. The route itself does
              // not carry the id.
              if (run.status == "started" && run.requestId != null) {
                // The run's seq is in the test tag, so each run's link can be found on its own.
                TextButton(
                  onClick = { go("calls/active") },
                  modifier = Modifier.heightIn(min = 48.dp).testTag("sched_see_${run.seq}"),
                  content = @Composable { Text(SchedText.seeTrip()) },
                )
              }
              // A schedule with one run never shows cancel. For example, runs.size 1 hides it even
              // for a waiting run of an accepted schedule seen by a non-driver.
              if (!driver && sched.status == "accepted" && sched.runs.size > 1 && run.status == "waiting") {
                // The seq tells runs apart in both the ask key and the tag. For example, seq 3
                // gives "run:3" and the tag sched_cancel_3.
                TextButton(
                  onClick = { ask.value = "run:${run.seq}" },
                  modifier = Modifier.heightIn(min = 48.dp).testTag("sched_cancel_${run.seq}"),
                  enabled = busy.value == null,
                  content = @Composable { Text(SchedText.cancelOne(), color = cs.error) },
                )
              }
            }
}
