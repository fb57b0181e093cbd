/*
 * Confirms a pending decline or cancel by passing one AmbSchedApi call to mySchedCardAct, with a
 * label chosen from what and seq.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope

// ── Cancel confirm (with optional target sequence) ───────────────────────
@Composable
private fun SchedAskGo(
    ask: MutableState<Any?>, what: String, busy: MutableState<String?>,
    err: MutableState<String?>, scope: CoroutineScope, onChanged: () -> Unit,
    sched: AmbSched, seq: Int?,
) {
    // Ask is cleared before the action starts, so the confirmation closes whatever the request's
    // outcome.
    TextButton(
        onClick = {
            ask.value = null
            if (what == "decline") {
                // Only the exact value "decline" declines; any other what is treated as a cancel.
                mySchedCardAct(scope, busy, err, onChanged, "decline") { AmbSchedApi.decline(sched.id) }
            } else if (seq != null) {
                // A non-null seq cancels just that target sequence of sched, under the label
                // "run".
                mySchedCardAct(scope, busy, err, onChanged, "run") { AmbSchedApi.cancel(sched.id, seq) }
            } else {
                // With seq null, the whole schedule is cancelled, labelled "all".
                mySchedCardAct(scope, busy, err, onChanged, "all") { AmbSchedApi.cancel(sched.id) }
            }
        },
        modifier = Modifier.heightIn(min = 48.dp).testTag("sched_ask_go"),
    ) { Text(if (what == "decline") SchedText.cant() else SchedText.cancelGo(), color = MaterialTheme.colorScheme.error) }
}
