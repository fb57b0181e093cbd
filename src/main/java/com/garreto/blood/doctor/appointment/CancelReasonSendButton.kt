/*
 * Renders a text button that passes the dialog's reason from a shared MutableState to a callback
 * supplied by the caller.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

/** Sends the trimmed reason; enabled once it has at least 3 characters. */
internal class CancelReasonSendButton(
    private val onSend: (String) -> Unit,
    private val reason: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // The enable check and the sent value both use the trimmed text, so "  ab  " stays
        // disabled and " abc " sends "abc".
        TextButton(
            onClick = { onSend(reason.value.trim()) },
            enabled = reason.value.trim().length >= 3,
        ) {
            Text(tr("Send & cancel", "\u09aa\u09be\u09a0\u09be\u09a8\u09cb \u0993 \u09ac\u09be\u09a4\u09bf\u09b2"))
        }
    }
}
