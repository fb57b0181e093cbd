/*
 * Lays out one full-width button per car above an error line. Each click hands its car to
 * phoneBookingDialogGo, which runs the caller's suspend onPick on the given scope. The shared busy
 * flag disables every button while a pick runs, and errorMsg receives the user-facing text of a
 * failure, which ErrorText shows below.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// One confirmation button per car, followed by the current error message.
@Composable
internal fun PhoneBookingDialogCarsContent(
    cars: List<AmbCar>,
    scope: CoroutineScope,
    onPick: suspend (AmbCar?) -> Unit,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        // With an empty list, only the error line is shown.
        for (car in cars) {
            // Enabled only while busy is false, so no second pick can start until the first one
            // ends.
            OutlinedButton(
                { phoneBookingDialogGo(scope, busy, onPick, errorMsg, car) },
                Modifier.fillMaxWidth(),
                !busy.value,
            ) {
                // Passing false means these buttons never show progress themselves.
                ButtonContent(false, tr("Yes — " + car.name + " is coming", "হ্যাঁ — " + car.name + " আসছেন"), R.drawable.ic_check_circle)
            }
        }
        ErrorText(errorMsg.value)
    }
}

/** Runs [onPick] with the chosen car (null for none); the caller's onPick closes the dialog, a failure stays in it. */
internal fun phoneBookingDialogGo(
    scope: CoroutineScope, busy: MutableState<Boolean>, onPick: suspend (AmbCar?) -> Unit,
    errorMsg: MutableState<String?>, car: AmbCar?,
) {
    scope.launch {
        busy.value = true
        try {
            onPick(car)
        } catch (e: Throwable) {
            // Plain cancellation is rethrown so the scope's cancellation still propagates; a
            // timeout, which is itself a CancellationException, is shown as an error instead.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            errorMsg.value = e.userText()
        }
        // Reached after a success or a handled failure, and re-enables the buttons.
        busy.value = false
    }
}
