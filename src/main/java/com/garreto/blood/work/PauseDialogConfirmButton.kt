/*
 * Draws the pause dialog's confirm button, which turns the chosen PauseUntil.Pick into a timestamp
 * for onPick. The pick and custom states are shared with the rest of the dialog, so the button
 * acts on the current selection.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

internal class PauseDialogConfirmButton(
    private val err: String?,
    private val clock: () -> Long,
    private val role: String,
    private val onPick: (Long) -> Unit,
    private val custom: MutableState<Boolean>,
    private val pick: MutableState<PauseUntil.Pick>,
) {
    @Composable
fun Content() {
        // Outside custom mode nothing is emitted.
        if (custom.value) {
            // The enabled state follows the earlier err, but the click re-runs PauseUntil.error
            // with a fresh clock() reading, so a pick that has turned invalid since then is
            // silently dropped. The same now feeds both the check and PauseUntil.at.
            TextButton(
                modifier = Modifier.heightIn(min = 48.dp).testTag("work_pause_go"),
                enabled = err == null,
                onClick = {
                    val now = clock()
                    if (PauseUntil.error(role, pick.value, now) == null) onPick(PauseUntil.at(pick.value, now))
                },
            ) { Text(tr("Pause", "বন্ধ রাখুন")) }
        }
    }
}
