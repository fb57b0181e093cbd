/*
 * Renders the dialog's confirm button, which starts a close-day request through closeDayDialogGo
 * with force = false. The button is enabled only while not busy, with a date chosen and a
 * non-blank chamber key.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import java.time.LocalDate
import kotlin.text.isBlank

internal class ChamberDaysPartKtCloseDayDialog3(private val scope: CoroutineScope, private val onDone: (String, LocalDate) -> Unit, private val busy: MutableState<Boolean>, private val date: MutableState<LocalDate?>, private val key: MutableState<String>, private val err: MutableState<String?>, private val ask: MutableState<CloseDayPrompt?>) {
    @Composable
 operator fun invoke() {
 // isBlank also rejects a whitespace-only key such as "  ". The forced call with force = true is
 // made from ChamberDaysPartKtCloseDayDialog7Cancel with the same states.
 TextButton(
            onClick = { com.garreto.blood.doctor.appointment.closeDayDialogGo(scope, date, busy, err, key, onDone, ask, force = false) },
            enabled = !busy.value && date.value != null && !key.value.isBlank(),
            modifier = Modifier.testTag("chamber_day_go"), content = { ChamberDaysPartKtCloseDayDialog3Button(busy).invoke(this) }
        )
    }
}
