/*
 * Runs the mark-done request and reports its outcome through shared state. While the call is
 * pending, the marking flag is held true. On success the updated prescription replaces the full
 * one, the alarm is switched off when the prescription is completed, and a snackbar message is
 * chosen from three cases. On failure a user-facing error text is stored instead. The marking flag
 * is cleared in every outcome.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Slice — marks the prescription done or moves it back to ongoing, then reports
// the result (markingDelegate is set while the call runs; errorMsgDelegate surfaces a failure).
internal class RxMarkDoneAction(
    private val markingDelegate: MutableState<Boolean>,
    private val rx: Rx,
    private val done: Boolean,
    private val context: Context,
    private val fullDelegate: MutableState<Rx?>,
    private val alarmOnDelegate: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val snack: SnackbarHostState,
    private val errorMsgDelegate: MutableState<String?>,
) {
    suspend fun run() {
        markingDelegate.value = true
        try {
        val result = try {
            // The done flag chooses the direction: true completes the prescription, false moves it
            // back to ongoing.
            Result.success(RxApi.markDone(rx.id, done))
        } catch (e: Throwable) {
            // Cancellation propagates; a timeout is reported as a failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // Any other throwable, including a timeout, becomes a failed Result instead of
            // escaping.
            Result.failure(e)
        }
        result
            .onSuccess { updated ->
                fullDelegate.value = updated
                // A completed prescription's medicine alarm is turned off.
                val offAlarm = done && alarmOnDelegate.value
                // The alarm is touched only when completing with the alarm on; moving back to
                // ongoing never turns it on again.
                if (offAlarm) {
                    MedAlarms.turnOff(context, rx.id)
                    alarmOnDelegate.value = false
                }
                // The message depends on the outcome: done with the alarm turned off, done only,
                // or moved back to ongoing.
                val info =
                    if (offAlarm)
                        tr(
                            "Moved to Previous. The medicine alarm is off.",
                            "\u09aa\u09c2\u09b0\u09cd\u09ac\u09c7\u09b0-\u098f \u09b0\u09be\u0996\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u0993\u09b7\u09c1\u09a7\u09c7\u09b0 \u0985\u09cd\u09af\u09be\u09b2\u09be\u09b0\u09cd\u09ae \u09ac\u09a8\u09cd\u09a7\u0964",
                        )
                    else if (done)
                        tr("Moved to Previous", "\u09aa\u09c2\u09b0\u09cd\u09ac\u09c7\u09b0-\u098f \u09b0\u09be\u0996\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7")
                    else tr("Moved to Ongoing", "\u099a\u09b2\u09ae\u09be\u09a8-\u098f \u09ab\u09bf\u09b0\u09c7\u099b\u09c7")
                // Launched separately because showSnackbar suspends until dismissed; awaiting it
                // here would keep the marking flag set that long.
                scope.launch { snack.showSnackbar(info) }
            }
            .onFailure { e -> errorMsgDelegate.value = e.userText() }
        } finally {
            // The finally block runs on success, on failure and on rethrown cancellation, so the
            // marking flag never stays true.
            markingDelegate.value = false
        }
    }
}
