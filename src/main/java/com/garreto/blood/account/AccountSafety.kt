/*
 * Wraps the account-safety server actions (changing the sign-in email and signing out every
 * session) and provides the two Compose dialogs that drive them. Each action posts to one
 * community endpoint with an "action" field and then passes the reply to a shared step that signs
 * in with any returned custom token and re-syncs the push token. The email dialog is a two-step
 * flow: a first confirm sends a code to the new address, and a second confirm submits that code
 * with the request id from the first reply. Both dialogs block dismissal while a request is
 * running and show failures inline.
 */
package com.garreto.blood.account

import android.widget.Toast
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.notify.Notifier
import com.google.firebase.auth.FirebaseAuth
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject


/** Account-safety calls to the community endpoint. When the server answers with a custom
 *  token, this device signs in with it so it stays signed in. */
internal object AccountSafety {

    /**
     * Adds "action" to the given body object and posts it. The default argument builds a new empty
     * object on each call, so calls without a body share no state.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /** Signs in with the returned custom token, if any, then re-syncs the push token;
     *  a failed sync is ignored unless the coroutine was cancelled. */
    private suspend fun stayHere(r: JSONObject) {
        // optString yields an empty string when the reply has no "token", so the sign-in below is
        // skipped.
        val t = r.optString("token")
        // A failed custom-token sign-in throws out of await and reaches the caller. The push-token
        // sync runs only if this step succeeds.
        if (t.isNotBlank()) FirebaseAuth.getInstance().signInWithCustomToken(t).await()
        // TimeoutCancellationException is a subclass of CancellationException, so it is excluded
        // by name. A timed-out sync is swallowed like any other error, while a real cancellation
        // still propagates.
        try { Notifier.syncToken() } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
    }

    // ---- Change email ----

    /** Asks the server to send a change code to [email]. Returns the request id. */
    suspend fun sendChangeCode(email: String): String {
        // The lowercased, validated address from the dialog is what reaches the server here.
        val r = call("email_change_send", JSONObject().put("email", email))
        // Gives an empty string when the reply has no "rid", and confirmChange then sends an empty
        // rids array.
        return r.optString("rid")
    }

    /** Confirms the change with the code the user typed; a non-blank [rid] is sent along. */
    suspend fun confirmChange(email: String, code: String, rid: String) {
        val body = JSONObject().put("email", email).put("code", code)
        // The ids go as an array holding zero or one element: empty when the send step returned no
        // id.
        val rids = JSONArray()
        if (rid.isNotBlank()) rids.put(rid)
        // Any error thrown here skips stayHere, so the device keeps its current sign-in.
        val r = call("email_change_confirm", body.put("rids", rids))
        stayHere(r)
    }

    // ---- Sign out all sessions ----

    /** Signs out every session on the server; the returned token keeps THIS device signed in. */
    suspend fun logoutAll() {
        // No body is passed, so only the action field is sent.
        val r = call("logout_all")
        stayHere(r)
    }
}



/**
 * Shows a dialog that moves the account to a new email in two steps. The step is chosen by sentTo:
 * while it is empty, the dialog asks for the address and sends a code. Once it is set, the dialog
 * asks for the 6-digit code and confirms.
 */
@Composable
fun EmailChangeDialog(onDismiss: () -> Unit) {
    // Request coroutines run in this scope, which belongs to the dialog's place in the
    // composition.
    val scope = rememberCoroutineScope()
    val ctx = androidx.compose.ui.platform.LocalContext.current
    var email by remember { mutableStateOf("") }
    // Set only after a code was sent successfully; it switches the dialog to the code step and is
    // the address later confirmed.
    var sentTo by remember { mutableStateOf("") }
    // Request id from sendChangeCode, carried into confirmChange.
    var requestId by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // While true, both buttons are disabled and outside dismissal is ignored.
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    FormDialog(
        tr("Change email", "ইমেইল বদলান"),
        onDismiss = { if (!busy) onDismiss() },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    tr(
                        "Your account, prescriptions, reports and everything else move to the new address." +
                            " From then on you log in with it.",
                        "আপনার অ্যাকাউন্ট, প্রেসক্রিপশন, রিপোর্ট আর সব তথ্য নতুন ঠিকানায় যাবে। এরপর থেকে ওই ইমেইলে লগইন করবেন।",
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The address field is shown only before a code has been sent. Afterwards the
                // address can no longer be edited here.
                if (sentTo.isEmpty()) {
                    // Input is trimmed and capped at 254 characters on every keystroke, so pasted
                    // spaces never reach validation.
                    OutlinedTextField(
                        value = email, onValueChange = { email = it.trim().take(254) },
                        label = { Text(tr("New email", "নতুন ইমেইল")) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                        modifier = Modifier.fillMaxWidth().testTag("email_change_new"),
                    )
                } else {
                    // Shows the lowercased address the code actually went to, which may differ in
                    // case from what was typed.
                    Text(
                        tr("Code sent to ", "কোড গেছে: ") + sentTo,
                        style = MaterialTheme.typography.bodySmall,
                    )
                    // For example, typing "৪২a7" stores "427": the Bengali digits map to ASCII,
                    // the letter is dropped, and input stops at six digits.
                    OutlinedTextField(
                        value = code,
                        onValueChange = { raw ->
                            // Accept digits in either Bengali or English script.
                            code = raw
                                .map { ch ->
                                    if (ch in '০'..'৯') ('0' + (ch - '০')) else ch
                                }
                                .filter(Char::isDigit)
                                .joinToString("")
                                .take(6)
                        },
                        label = { Text(tr("6-digit code", "৬ সংখ্যার কোড")) },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        modifier = Modifier.fillMaxWidth().testTag("email_change_code"),
                    )
                }
                // Holds the last validation or server error. It is cleared at the start of every
                // confirm.
                ErrorText(err)
                Text(
                    tr(
                        "Lost the old mailbox and can't log in? Write to the Acme team from Help & appeals" +
                            " or by email; the team checks who you are and moves the account.",
                        "পুরোনো ইমেইল হারিয়ে লগইন করতে পারছেন না? সাহায্য ও আপিল বা ইমেইলে Acme টিমকে লিখুন;" +
                            " টিম যাচাই করে অ্যাকাউন্ট নতুন ঠিকানায় সরাবে।",
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy,
                onClick = {
                    scope.launch {
                        // Clearing err here means a message from an earlier attempt never lingers
                        // during a new one.
                        busy = true; err = null
                        if (sentTo.isEmpty()) {
                            val clean = email.lowercase()
                            if (!Pattern.compile("^[^\\s@]+@[^\\s@]+\\.[^\\s@]{2,}\$").matcher(clean).matches()) err =
                                tr("Enter a valid email", "সঠিক ইমেইল দিন")
                            else try {
                                // requestId is assigned before sentTo so that the code step never
                                // sees an unset id. If the send throws, neither value changes.
                                requestId = AccountSafety.sendChangeCode(clean)
                                sentTo = clean
                            } catch (t: TimeoutCancellationException) {
                                // This catch must come before the CancellationException one: a
                                // timeout is itself a CancellationException and would otherwise be
                                // rethrown instead of shown.
                                err = userText(t)
                            } catch (c: CancellationException) {
                                // A genuine cancellation is rethrown so that the coroutine ends.
                                throw c
                            } catch (e: Throwable) { err = userText(e) }
                        } else {
                            // The input filter allows only digits and at most six of them, so a
                            // length of six means the code is complete.
                            if (code.length != 6) {
                                err = tr("Enter the 6-digit code", "৬ সংখ্যার কোড দিন")
                            } else try {
                                // sentTo is used rather than the editable email state, so the code
                                // is confirmed for the exact address it was sent to.
                                AccountSafety.confirmChange(sentTo, code, requestId)
                                Toast.makeText(
                                    ctx,
                                    tr(
                                        "Email changed. Log in with $sentTo from now on.",
                                        "ইমেইল বদলানো হয়েছে। এখন থেকে $sentTo দিয়ে লগইন করবেন।",
                                    ),
                                    Toast.LENGTH_LONG,
                                ).show()
                                // Dismissed only after a successful confirm. On failure the dialog
                                // stays on the code step so the code can be corrected.
                                onDismiss()
                            } catch (t: TimeoutCancellationException) {
                                err = userText(t)
                            } catch (c: CancellationException) {
                                throw c
                            } catch (e: Throwable) { err = userText(e) }
                        }
                        // Re-enables the buttons after a validation error, a success or a handled
                        // failure.
                        busy = false
                    }
                },
                modifier = Modifier.testTag("email_change_go"),
            ) { Text(if (sentTo.isEmpty()) tr("Send a code to it", "ওই ঠিকানায় কোড পাঠান") else tr("Change email", "ইমেইল বদলান")) }
        },
        dismissButton = { TextButton(enabled = !busy, onClick = onDismiss) { Text(tr("Cancel", "বাতিল")) } },
    )
}

/** Logs out every other phone, browser and computer at once; this one stays logged in. */
@Composable
fun LogoutAllDialog(onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    val ctx = androidx.compose.ui.platform.LocalContext.current
    FormDialog(
        tr("Log out everywhere", "সব জায়গা থেকে লগআউট"),
        onDismiss = { if (!busy) onDismiss() },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    tr(
                        "Every other phone, browser and computer is logged out at once. You stay logged in here." +
                            " You will get an email.",
                        "অন্য সব ফোন, ব্রাউজার আর কম্পিউটার থেকে সাথে সাথে লগআউট হবে। এখানে লগইন থাকবেন।" +
                            " একটা ইমেইলও পাবেন।",
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
                ErrorText(err)
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy,
                onClick = {
                    scope.launch {
                        busy = true; err = null
                        try {
                            // The server signs out all sessions; stayHere then signs this device
                            // back in with the returned token.
                            AccountSafety.logoutAll()
                            Toast.makeText(
                                ctx,
                                tr("Logged out everywhere else", "অন্য সব জায়গা থেকে লগআউট হয়েছে"),
                                Toast.LENGTH_SHORT,
                            ).show()
                            // Closes only on success, so errors stay visible in the dialog.
                            onDismiss()
                        } catch (t: TimeoutCancellationException) {
                            // Caught ahead of the general CancellationException branch because a
                            // timeout is a subclass of it, so it is shown as an error.
                            err = userText(t)
                        } catch (c: CancellationException) {
                            throw c
                        } catch (e: Throwable) { err = userText(e) }
                        // Re-enables both buttons once the request has finished or failed with a
                        // shown error.
                        busy = false
                    }
                },
                modifier = Modifier.testTag("logout_all_go"),
            ) { Text(tr("Log out everywhere", "সব জায়গা থেকে লগআউট")) }
        },
        dismissButton = { TextButton(enabled = !busy, onClick = onDismiss) { Text(tr("Cancel", "বাতিল")) } },
    )
}
