package com.garreto.blood.doctor.appointment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.TextButton

internal class ChamberDaysPartKtCloseDayDialog7Close(private val ask: MutableState<CloseDayPrompt?>) {
    @Composable
 operator fun invoke() {
 // Cancel only clears ask; nothing is sent and the chosen date and chamber stay.
 TextButton(onClick = { ask.value = null }, content = { Text(ChamberDaysText.cancel()) })
    }
}
