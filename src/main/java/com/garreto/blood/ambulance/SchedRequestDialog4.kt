/*
 * Renders the send button for a scheduled ambulance request. A press validates the form, and only
 * a valid, non-busy form starts a coroutine that calls AmbSchedApi.create with the current form
 * values. On success the destination is saved to the recent list and onSent receives the new
 * schedule id. On failure errorMsg shows a user-facing message. The busy flag blocks repeat sends
 * and disables the button until the call ends.
 */
package com.garreto.blood.ambulance

import android.content.Context
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.userText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@Composable
internal fun SchedRequestConfirm(at: Long?, loc: MutableState<AmbLocation>, phoneOk: Boolean, dest: MutableState<Dest?>, scope: CoroutineScope, car: Ambulance, phone: MutableState<String>, weekly: MutableState<Boolean>, times: MutableIntState, oxygen: MutableState<Boolean>, note: MutableState<String>, context: Context, onSent: (String) -> Unit, busy: MutableState<Boolean>, tried: MutableState<Boolean>, errorMsg: MutableState<String?>) {
    // The click lambda is rebuilt only when these keys change; busy, tried and errorMsg are read
    // through .value when clicked, so their current values are always seen.
    Button(onClick = remember(at, loc, phoneOk, dest, scope, car, phone, weekly, times, oxygen, note, context, onSent) {
        {
            // Set on every press, even one that fails validation.
            tried.value = true
            // The current clock is passed in, so the same at can be accepted now and rejected on a
            // later press.
            errorMsg.value = SchedForm.error(
                at,
                System.currentTimeMillis(),
                loc.value.landmark,
                phoneOk,
                dest.value
            )
            val de = dest.value
            val serr = errorMsg.value
            // A send needs no validation error, a destination, a time and no request already
            // running.
            if (serr == null && de != null && at != null && !busy.value) {
                // Set before launching, so a quick second tap sees busy and skips this branch.
                busy.value = true
                scope.launch {
                    // Coroutine cancellation propagates; any other failure, timeouts included, becomes a failed result.
                    val result = try {
                        Result.success(
                            AmbSchedApi.create(
                                car.id,
                                loc.value,
                                phone.value,
                                de,
                                at,
                                weekly.value,
                                times.intValue,
                                oxygen.value,
                                note.value
                            )
                        )
                    } catch (e: Throwable) {
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    // The destination is saved to the recent list before onSent gets the new
                    // schedule's id.
                    result.onSuccess { sched ->
                        RecentDest.add(
                            context,
                            de
                        )
                        onSent(sched.id)
                    }.onFailure { e ->
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        errorMsg.value = userText(
                            e
                        )
                    }
                    // Cleared after either outcome, which enables the button again.
                    busy.value = false
                }
            }
        }
    }, modifier = Modifier
        .heightIn(min = 48.dp)
        .testTag("sched_send"), enabled = !busy.value) { ButtonContent(busy.value, tr("Send", "পাঠান") , R.drawable.ic_send) }
}
