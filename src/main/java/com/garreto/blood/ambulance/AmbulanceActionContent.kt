package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.work.PrimaryAction

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Driver's primary action for an accepted request: "On my way" until the trip
// is marked as started, then "Arrived". Any other status shows [finish].
@Composable
internal fun AmbulanceActionContent(
    req: AmbDriverReq,
    scope: CoroutineScope,
    onChanged: () -> Unit,
    driver: Boolean,
    finish: @Composable () -> Unit,
    busy: MutableState<String?>,
    errorMsg: MutableState<String?>,
    infoMsg: MutableState<String?>,
    reload: MutableIntState,
) {
    // Buttons compare busy with this key: only the request whose key is stored there shows as in
    // progress, and actions are enabled only while busy is null, so one action runs at a time.
    val key = req.key

    // An onWayAt of 0 means the on_way step hasn't been recorded yet; any other value switches the
    // button to Arrived.
    if (req.status == "accepted" && req.onWayAt == 0L) {
        // Stage 1: accepted → start the journey.
        PrimaryAction(
            tr("On my way", "রওনা দিয়েছি"),
            R.drawable.ic_ambulance,
            {
                runAction(scope, busy, errorMsg, infoMsg, onChanged, driver, reload, req) {
                    AmbRequests.step(req.id, "on_way")
                }
            },
            Modifier.testTag("amb_going"),
            busy.value == key, busy.value == null,
        )
    } else if (req.status == "accepted") {
        // Stage 2: on the way → confirm arrival.
        PrimaryAction(
            tr("Arrived", "পৌঁছেছি"),
            R.drawable.ic_check_circle,
            {
                runAction(scope, busy, errorMsg, infoMsg, onChanged, driver, reload, req) {
                    AmbRequests.step(req.id, "arrived")
                }
            },
            Modifier.testTag("amb_arrived"),
            busy.value == key, busy.value == null,
        )
    } else {
        // Any other status: the caller-supplied closing content.
        finish()
    }
}

/** Runs one action of the calls section on [req]: one at a time, marked busy under the request's
 *  key; success reloads the list and tells [onChanged], a failure shows in [errorMsg]. [keepInfo]
 *  leaves the info line to the action itself. */
internal fun act(
    scope: CoroutineScope, busy: MutableState<String?>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>,
    onChanged: () -> Unit, driver: Boolean, reload: MutableIntState, req: AmbDriverReq, keepInfo: Boolean = false,
    block: suspend () -> Unit,
) {
    if (busy.value != null) return
    busy.value = req.key
    errorMsg.value = null
    if (!keepInfo) infoMsg.value = null
    scope.launch {
        try {
            block()
            reload.intValue++
            if (driver) onChanged()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        } finally {
            busy.value = null
        }
    }
}

internal fun runAction(
    scope: CoroutineScope, busy: MutableState<String?>, errorMsg: MutableState<String?>, infoMsg: MutableState<String?>,
    onChanged: () -> Unit, driver: Boolean, reload: MutableIntState, req: AmbDriverReq, block: suspend () -> Unit,
) = act(scope, busy, errorMsg, infoMsg, onChanged, driver, reload, req, block = block)

/** Takes the call at [fare]: confirmed at once opens the driver's own trips, otherwise the offer waits for the patient. */
internal fun accept(
    callSeg: MutableState<String?>, infoMsg: MutableState<String?>, scope: CoroutineScope, busy: MutableState<String?>,
    errorMsg: MutableState<String?>, onChanged: () -> Unit, driver: Boolean, reload: MutableIntState, req: AmbDriverReq, fare: Int?,
) = act(scope, busy, errorMsg, infoMsg, onChanged, driver, reload, req, true) {
    val confirmed = AmbRequests.accept(req.id, req.ambulanceId, fare)
    infoMsg.value = if (confirmed) AmbCallText.confirmed() else tr("Fare sent — waiting for the patient", "ভাড়া পাঠানো হয়েছে — রোগীর উত্তরের অপেক্ষা")
    if (confirmed) callSeg.value = "active"
}
