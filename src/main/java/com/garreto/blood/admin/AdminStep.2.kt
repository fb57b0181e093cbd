package com.garreto.blood.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton

import kotlin.text.take

/** Shows the 2FA dialog whenever a gated admin call needs the authenticator code. */
@Composable
fun AdminStepHost() {
    // Nothing is drawn while no prompt is pending.
    val req = AdminStep.prompt.value ?: return
    // Keyed on the request, so each new prompt starts with an empty field instead of the previous
    // entry.
    var code by remember(req) { mutableStateOf("") }
    // Also keyed on the request, so an old error never carries over to a new prompt.
    var error by remember(req) { mutableStateOf<String?>(null) }
    // Dismissing or cancelling answers null.
    FormDialog(
        title = tr("Authenticator code", "Authenticator-এর কোড"),
        onDismiss = { AdminStep.answer(null) },
        confirm = {
            TextButton(onClick = {
                // Entered codes are always cleaned as step-up codes.
                val entered = AdminStep.clean(code, true)
                if (entered == null) {
                    // The dialog stays open when the code is rejected, so the user can retry.
                    error = tr("Enter the 6-digit code", "৬ সংখ্যার কোড দিন")
                } else {
                    AdminStep.answer(entered)
                }
            }, content = { Text(tr("Confirm", "নিশ্চিত")) })
        },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
                Text(
                    if (req.stepUp) {
                        tr(
                            "This needs the current 6-digit code from your authenticator app (or a backup code).",
                            "এই কাজে Authenticator অ্যাপের এখনকার ৬ সংখ্যার কোড দিন (ফোন না থাকলে ব্যাকআপ কোড)।",
                        )
                    } else {
                        tr(
                            "For the admin screen, give the 6-digit code from your authenticator app once for this login (or a backup code).",
                            "অ্যাডমিনের কাজে এই লগইনে একবার Authenticator অ্যাপের ৬ সংখ্যার কোড দিন (ফোন না থাকলে ব্যাকআপ কোড)।",
                        )
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Input is cut to 12 characters, which leaves room for backup codes as well as
                // 6-digit codes.
                OutlinedTextField(
                    value = code,
                    onValueChange = { code = it.take(12) },
                    label = { Text(tr("6-digit or backup code", "৬ সংখ্যার বা ব্যাকআপ কোড")) },
                    modifier = Modifier.fillMaxWidth().testTag("admin_step_code"),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                    singleLine = true,
                )
                // A local validation error wins; the request's own message shows only for step-up
                // prompts and only when it isn't blank.
                ErrorText(error ?: req.message.takeIf { req.stepUp && it.isNotBlank() })
            }
        },
        dismiss = {
            TextButton(onClick = { AdminStep.answer(null) }, content = { Text(tr("Cancel", "বাতিল")) })
        },
    )
}
