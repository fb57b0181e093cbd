/*
 * Shows the report dialog's content: a two-language explanation, a row of reason chips that sets
 * pick, a details field that sets more, and the current error. It only reads and writes the shared
 * states. Sending is done by the send button's action, which reads these same states.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.settings.ChipRows

internal class ApptReportDialogBody(
    private val reasons: List<String>,
    private val pick: MutableState<String>,
    private val more: MutableState<String>,
    private val errorMsg: MutableState<String?>
) {

    @Composable
    operator fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                tr(
                    "You paid the fee but the doctor didn't see you. Carelink will check it.",
                    "ফি দিয়েছেন কিন্তু ডাক্তার দেখেননি — Carelink বিষয়টা দেখবে।"
                ), style = MaterialTheme.typography.bodyMedium
            )
            // Only the current pick is passed as the selected set, and `{ it }` uses each reason
            // string as its own label. Tapping a chip replaces pick rather than adding to it.
            ChipRows(reasons, setOf(pick.value), 1, { it }, { pick.value = it })
            // Text is trimmed only at send time, so leading or trailing spaces typed here still
            // count toward the limit.
            OutlinedTextField(
                value = more.value,
                // Free-text details are capped at 200 characters.
                onValueChange = { more.value = it.take(200) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Details") }
            )
            // Shows the message the send action stores after a failed report. The action clears it
            // when a new send starts.
            ErrorText(errorMsg.value)
        }
    }
}
