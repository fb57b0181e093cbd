/*
 * Renders the issue action of the chamber-fee dialog as a text button that launches a save action
 * in the caller's coroutine scope. The dialog's mutable states are handed through unchanged, so
 * the action and the dialog share one copy of the busy flag, error message and form fields. The
 * busy flag both disables the button and swaps its label for a small spinner.
 */
package com.garreto.blood.invoice

import android.content.Context
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The issue action of the chamber-fee dialog. It is disabled while submitting or while the
 * input is not valid, and does nothing when no fee has been entered.
 */
@Composable
internal fun ChamberFeeDialogButton(
    ok: Boolean, fee: Double?, scope: CoroutineScope, appointmentId: String, walkinId: String,
    doctorUid: String, adv: Double, context: Context, onDismiss: () -> Unit,
    busy: MutableState<Boolean>, errorMsg: MutableState<String?>, visit: MutableState<String>,
    method: MutableState<String>, ref: MutableState<String>, amount: MutableState<String>
) {
    TextButton(
        onClick = {
            if (fee != null) {
                // The save runs in the caller's scope rather than inside the click handler, so it
                // lives as long as that scope does.
                scope.launch {
                    // The action is built and invoked at once through the trailing parentheses.
                    // The fee passed in is the non-null value checked just above.
                    ChamberFeeSaveAction(
                        busy, errorMsg, appointmentId, walkinId, fee, doctorUid,
                        adv, visit, method, ref, context, onDismiss, amount
                    )()
                }
            }
        },
        enabled = !busy.value && ok,
        modifier = Modifier.testTag("chamber_fee_issue")
    ) {
        // Reading busy.value here and in enabled makes this composable recompose whenever busy
        // changes.
        if (busy.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp
            )
        } else {
            Text("Issue Bill")
        }
    }
}
