/*
 * Shows a patient's "doctor did not come" report control for appointments that
 * DoctorAbsentRules.canSay allows, or a note once the report exists. A tap launches a coroutine
 * that sends the appointment id and CareMode.asUid.value to PayApi.doctorAbsent. Success flips the
 * local done flag and calls onDone; failure stores PayText.error text for ErrorText. busy disables
 * the button while the call runs.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.account.CareMode
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.doctor.Appointment
import com.garreto.blood.pay.PayApi
import com.garreto.blood.pay.PayText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun DoctorAbsentButton(a: Appointment, onDone: () -> Unit) {
    // canSay reads the current clock, so a later recomposition can show or hide the whole column.
    if (!DoctorAbsentRules.canSay(a)) return
    val scope = rememberCoroutineScope()
    // Keyed on a.id, so switching to another appointment re-reads its absentReported flag; busy
    // and error are not keyed.
    var done by remember(a.id) { mutableStateOf(a.absentReported) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth().testTag("appt_absent"),
    ) {
        if (done) {
            SmallNote(PayText.ABSENT_DONE)
        } else {
            OutlinedButton(
                onClick = {
                    scope.launch {
                        busy = true; error = null
                        // A genuine cancellation is rethrown in the first onFailure, so the error
                        // text and busy = false never run once the scope is gone. A timeout falls
                        // through and is shown as an error.
                        runCatching {
                            PayApi.doctorAbsent(a.id, CareMode.asUid.value)
                        }.onFailure {
                            // Real cancellation propagates; timeouts are reported as errors.
                            if (it is CancellationException && it !is TimeoutCancellationException) throw it
                        }.onSuccess {
                            // Setting done swaps the button for the note on the next
                            // recomposition.
                            done = true
                            onDone()
                        }.onFailure { error = PayText.error(it) }
                        // Runs after both success and handled failure, re-enabling the button for
                        // a retry.
                        busy = false
                    }
                },
                modifier = Modifier.testTag("appt_absent_btn"),
                enabled = !busy,
            ) {
                ButtonContent(
                    busy,
                    tr("The doctor did not come", "ডাক্তার আসেননি"),
                    R.drawable.ic_warning,
                )
            }
        }
        ErrorText(error)
    }
}
