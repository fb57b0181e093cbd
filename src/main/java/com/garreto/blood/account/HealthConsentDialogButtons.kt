/*
 * Shows the consent dialog's action buttons inside a FlowRow and runs the agree action in a
 * coroutine, sharing busy, error and changed state with the caller. Agree sets busy and clears
 * error and changed, then calls onAgree in scope. Success sets changed, an exception stores its
 * message, and busy is reset either way.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Button row of the health consent dialog: a single Close button when read-only,
 *  otherwise Later / Agree. The busy/error/changed states are passed in. */
internal class HealthConsentDialogButtons(
    private val readOnly: Boolean,
    private val onLater: () -> Unit,
    private val scope: CoroutineScope,
    private val onAgree: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val t: HealthConsent.Text,
    private val error: MutableState<String?>,
    private val changed: MutableState<Boolean>,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // Later 用 TextButton，Agree 用 Button。
        if (readOnly) {
            // Read-only: only a Close button, routed through onLater.
            Button(onLater) { Text("Close") }
            // Returning here keeps the Later and Agree buttons out of the composition.
            return
        }
        TextButton(
            onClick = onLater,
            enabled = !busy.value,
            modifier = Modifier.testTag("consent_later"),
        ) { LaterLabel(t) }
        Button(
            onClick = remember(scope, onAgree) {
                {
                    busy.value = true
                    error.value = null
                    // Cleared first so an earlier success does not still show while this attempt
                    // runs.
                    changed.value = false
                    scope.launch {
                        try {
                            onAgree()
                            changed.value = true
                        } catch (e: Exception) {
                            // The message may be null, so error can stay null even though the call
                            // failed.
                            error.value = e.message
                        } finally {
                            // Runs after success or failure, re-enabling both buttons, which stay
                            // disabled while busy.
                            busy.value = false
                        }
                    }
                }
            },
            enabled = !busy.value,
            modifier = Modifier.testTag("consent_agree"),
        ) { AgreeLabel(t) }
    }
}
