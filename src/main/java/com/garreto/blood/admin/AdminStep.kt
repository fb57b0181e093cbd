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
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import kotlin.text.take
import kotlinx.coroutines.CompletableDeferred

/**
 * Second-factor prompt for admin actions. A server error with code `mfa_required` or
 * `mfa_step_up` shows a code dialog, and the caller suspends until the dialog answers it.
 */
object AdminStep {
    const val REQUIRED = "mfa_required"
    const val STEP_UP = "mfa_step_up"

    /** One outstanding prompt; the dialog answers exactly it and the gated call waits on
     *  `answer`. null = completed with no code. */
    data class Ask(val stepUp: Boolean, val message: String, val answer: CompletableDeferred<String?>)

    /**
     * neverEqualPolicy makes every write notify observers, even one equal to the current value.
     */
    val prompt = mutableStateOf<Ask?>(null, neverEqualPolicy())

    /**
     * The prompt is cleared before completing, so the resumed caller's finally never sees itself
     * as current.
     */
    fun answer(code: String?) { prompt.value.also { prompt.value = null }?.answer?.complete(code) }

    /** Show the code dialog and suspend until [answer] resolves it. */
    suspend fun ask(e: ServerError): String? {
        prompt.value?.answer?.complete(null)   // complete any earlier waiter with no code
        val mine = Ask(e.code == STEP_UP, e.userText(), CompletableDeferred())
        prompt.value = mine
        // Cancelling the waiting caller also runs the finally, so its dialog is removed.
        return try {
            mine.answer.await()
        } finally {
            if (prompt.value === mine) prompt.value = null   // clear the prompt only if it is still ours
        }
    }

    /** Normalise a pasted code: Bengali digits -> ASCII, then keep the digits. Accepts a
     *  6-digit TOTP when the input has no letters, or (when [stepUp]) an 8-character
     *  alphanumeric backup code, uppercased; anything else is null. */
    fun clean(raw: String, stepUp: Boolean): String? {
        val n = raw.map { if (it in '\u09E6'..'\u09EF') ('0' + (it - '\u09E6')) else it }
            .joinToString("")
        val digits = n.filter { it.isDigit() }
        // For example, "123 456" gives "123456". Letters are checked on the raw input, so "12a456"
        // is rejected.
        if (digits.length == 6 && raw.none { it.isLetter() }) return digits          // pure TOTP
        if (stepUp) {
            // For example, "abcd-1234" gives "ABCD1234".
            val alnum = raw.uppercase().filter { it in 'A'..'Z' || it in '0'..'9' }   // backup code
            if (alnum.length == 8) return alnum
        }
        return null
    }

    /** True for the two second-factor error codes; ignores other server errors. */
    fun handles(e: ServerError) = e.code == REQUIRED || e.code == STEP_UP
}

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
        confirmButton = {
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
        dismissButton = {
            TextButton(onClick = { AdminStep.answer(null) }, content = { Text(tr("Cancel", "বাতিল")) })
        },
    )
}
