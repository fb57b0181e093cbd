/*
 * Renders the quote and decline buttons of a schedule's detail view inside a flow row. A quote tap
 * checks the fare and then passes the API call to mySchedCardAct under the busy key "quote". A
 * decline tap only writes "decline" into ask. Both buttons share busy: while it holds any key,
 * both are disabled, and its value picks which button shows its busy content.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.CoroutineScope

// Quote and decline buttons for a schedule. A quote is only sent for a fare of 100..100000.
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun FlowRowScope.SchedDetailActions(
  fare: Int?,
  err: MutableState<String?>,
  busy: MutableState<String?>,
  scope: CoroutineScope,
  onChanged: () -> Unit,
  sched: AmbSched,
  ask: MutableState<String?>,
  cs: ColorScheme,
) {
                // Only a positive fare is passed on for the label. For example, null, 0 or -5 give
                // null, while 50 is shown even though tapping quote with 50 sets the fare error.
                val fareTxt = if (fare != null && fare > 0) fare else null
                Button(
                  onClick = {
                    if (fare == null || fare < 100 || fare > 100000) {
                      // An invalid fare only sets err, and no request is made.
                      err.value = SchedText.badFare()
                    } else mySchedCardAct(scope, busy, err, onChanged, "quote") { AmbSchedApi.quote(sched.id, fare) }
                  },
                  modifier = Modifier.heightIn(min = 48.dp).testTag("sched_quote"),
                  enabled = busy.value == null,
                  content = { ButtonContent(busy.value == "quote", SchedText.come(fareTxt)) },
                )
                // Decline sends nothing itself. It records "decline" in ask, and whatever reads
                // ask acts on it.
                OutlinedButton(
                  onClick = { ask.value = "decline" },
                  modifier = Modifier.heightIn(min = 48.dp).testTag("sched_decline"),
                  enabled = busy.value == null,
                  content = @Composable {
                    // During a pending decline the busy content replaces the error-coloured label.
                    if (busy.value == "decline") ButtonContent(true, SchedText.cant())
                    else Text(SchedText.cant(), color = cs.error)
                  },
                )
}
