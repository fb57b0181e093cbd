/*
 * Renders the prompt button labelled closeAndCancel, which sends the close-day request again
 * through closeDayDialogGo with force = true.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDate

internal class ChamberDaysPartKtCloseDayDialog7Cancel(private val scope: CoroutineScope, private val onDone: (String, LocalDate) -> Unit, private val ask: MutableState<CloseDayPrompt?>, private val date: MutableState<LocalDate?>, private val busy: MutableState<Boolean>, private val err: MutableState<String?>, private val key: MutableState<String>) {
    @Composable
 operator fun invoke() {
 // ask is set to null before the call so the prompt is dismissed first. Date, key and busy are not
 // reset here, so the values chosen before the prompt are reused.
 TextButton(
            onClick = { ask.value = null; com.garreto.blood.doctor.appointment.closeDayDialogGo(scope, date, busy, err, key, onDone, ask, force = true) },
            modifier = Modifier.testTag("chamber_day_cancel_go"), content = { Text(ChamberDaysText.closeAndCancel()) }
        )
    }
}
