/*
 * Builds the body of a card that asks whether the user donated at an emergency appeal, as a
 * ColumnScope content lambda. The card shows a bold question, a line naming ask.hospitalName, any
 * current error, and a row with a yes button and a no button. Both buttons call
 * emergencyAskCardAnswer, which launches a coroutine on the caller's scope, reports the answer
 * through Emergencies.donated and then passes it to onDone. The caller owns the busy and errorMsg
 * states and that coroutine writes them; because the card reads their values, it shows each
 * change.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallAction
import kotlinx.coroutines.CoroutineScope
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Card body asking whether the user donated at the emergency appeal they said they were coming to.
internal fun EmergencyAskCardContent(
    ask: EmergencyAsk,
    errorMsg: MutableState<String>,
    scope: CoroutineScope,
    onDone: (Boolean) -> Unit,
    busy: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
            Column(
                Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    tr("Did you donate blood?", "\u09b0\u0995\u09cd\u09a4 \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7\u09a8?"),
                    style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
                )
                Text(
                    tr(
                        "You said you were coming to the emergency appeal at ${ask.hospitalName}.",
                        "${ask.hospitalName}-\u098f\u09b0 \u099c\u09b0\u09c1\u09b0\u09bf \u0986\u09b9\u09cd\u09ac\u09be\u09a8\u09c7 \u0986\u09aa\u09a8\u09bf \"\u0986\u09b8\u099b\u09bf\" \u09ac\u09b2\u09c7\u099b\u09bf\u09b2\u09c7\u09a8\u0964",
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Shows the text stored after a failed answer; each new answer clears it to empty
                // before it starts.
                ErrorText(errorMsg.value)

                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Yes and No make the same call and differ only in the final flag. Yes
                    // receives the busy flag as busy, while No is turned off through enabled while
                    // an answer is in flight.
                    SmallAction(
                        tr("Yes, I donated", "\u09b9\u09cd\u09af\u09be\u0981, \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09bf"),
                        R.drawable.ic_check_circle,
                        { emergencyAskCardAnswer(scope, busy, errorMsg, ask, onDone, true) },
                        primary = true,
                        busy = busy.value,
                    )
                    SmallAction(
                        tr("No", "\u09a8\u09be, \u09a6\u09bf\u0987\u09a8\u09bf"), R.drawable.ic_close,
                        { emergencyAskCardAnswer(scope, busy, errorMsg, ask, onDone, false) },
                        enabled = !busy.value,
                    )
                }
            }
      }

/** Answers the ask: whether the user gave blood at the ended appeal. */
internal fun emergencyAskCardAnswer(
    scope: CoroutineScope, busy: MutableState<Boolean>, errorMsg: MutableState<String>,
    ask: EmergencyAsk, onDone: (Boolean) -> Unit, yes: Boolean,
) {
    scope.launch {
        busy.value = true
        // Clears the previous failure, so a retry starts with no stale message.
        errorMsg.value = ""
        try {
            // onDone runs only if this returns without throwing, so the card's owner learns the
            // answer only after it has been reported.
            Emergencies.donated(ask.id, yes)
            onDone(yes)
        } catch (e: Throwable) {
            // Cancellation of the scope is rethrown rather than shown. A
            // TimeoutCancellationException is also a CancellationException, but it falls through
            // and is shown as an error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
        // Reached after a success or a shown failure, so the buttons become usable again.
        busy.value = false
    }
}
