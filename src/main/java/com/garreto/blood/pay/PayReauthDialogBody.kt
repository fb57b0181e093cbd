/*
 * Draws the re-auth dialog's content from caller-held state, picking one of three views: a
 * log-out-and-in hint when the e-mail is blank, the bare e-mail before a code is sent, and a sent
 * notice with a code field after. The field only edits codeState, while checking its length and
 * sending it happen in PayReauthGoButton and PayReauthSubmit.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

/** Re-auth body: explanation, then the e-mail, then the code field once a code was sent. */
@Composable
internal fun PayReauthDialogBody(
    title: String,
    email: String,
    sentState: MutableState<Boolean>,
    codeState: MutableState<String>,
    errorState: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        Text(title, style = MaterialTheme.typography.bodyMedium)
        when {
            // A blank e-mail gets only this hint, and PayReauthGoButton draws nothing in that
            // case, so no code can be requested.
            email.isBlank() -> Text(
                tr("Log out and log in again, then try.", "লগআউট করে আবার লগইন করুন, তারপর চেষ্টা করুন।"),
                style = MaterialTheme.typography.bodyMedium,
            )
            !sentState.value -> Text(email, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
            else -> {
                Text(
                    tr("We sent a code to ", "কোড পাঠানো হয়েছে: ") + email,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Each edit is normalized before it is stored: non-digits are dropped and only the
                // first six digits are kept, so a pasted seven-digit code loses its last digit.
                OutlinedTextField(
                    value = codeState.value,
                    onValueChange = { raw ->
                        // Keep only digits (after mapping Bengali digits) and at most six of them
                        codeState.value = PayRules.enDigits(raw).filter { it.isDigit() }.take(6)
                    },
                    label = { Text(tr("6-digit code", "৬-ডিজিট কোড")) },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth().testTag("pay_reauth_code"),
                )
            }
        }
        // Sits under all three views, so a failure from either step appears here.
        ErrorText(errorState.value)
    }
}
