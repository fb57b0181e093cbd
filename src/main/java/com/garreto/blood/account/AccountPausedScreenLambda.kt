/*
 * Renders the paused-account screen and runs its two actions, reactivate and withdraw, as
 * coroutines in the caller's scope. The caller owns three MutableState values. busy gates every
 * button, error holds the last failure text, and withdrawAsk switches the withdraw control between
 * its first step and its confirming step. Each action sets busy, clears error and awaits its
 * suspend function. It then clears busy and either hands off to a callback or stores the error
 * text.
 */
package com.garreto.blood.account

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.userText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Body of the paused-account screen: status text, the "Reactivate" button,
 * "Log out", the two-step withdraw confirmation and the link to deletion.
 * Every action is disabled while [busyState] is set.
 */
@Composable
internal fun AccountPausedScreenLambda(
    since: String?,
    email: String?,
    scope: CoroutineScope,
    doReactivate: suspend () -> Result<*>,
    context: Context,
    onReactivated: () -> Unit,
    onLogout: () -> Unit,
    doWithdraw: suspend () -> Result<*>,
    errorState: MutableState<String?>,
    busyState: MutableState<Boolean>,
    withdrawAskState: MutableState<Boolean>,
    onDelete: () -> Unit,
) {
    // These delegate to the caller's MutableState objects, so writes made inside the launched
    // coroutines recompose this screen and are visible to the caller; none of this state is held
    // locally.
    var error by errorState
    var busy by busyState
    var withdrawAsk by withdrawAskState
    Box(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            Modifier.widthIn(max = 460.dp).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) { // Round badge with a clock icon
            Box(
                Modifier.size(64.dp).background(MaterialTheme.colorScheme.secondaryContainer, CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                AppIcon(
                    R.drawable.ic_schedule,
                    null,
                    Modifier.size(32.dp),
                    tint = MaterialTheme.colorScheme.onSecondaryContainer,
                )
            }
            Text(
                tr("Your account is paused", "আপনার অ্যাকাউন্ট সাময়িক বন্ধ আছে"),
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold,
            )
            // The since line appears only when a value is given, and that value is inserted
            // unchanged into both language strings.
            if (since != null) Text(
                tr("Paused since $since.", "$since থেকে বন্ধ।"),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                tr(
                    "Your profile and listings are hidden and notifications are off. Nothing was deleted — turn it back on and everything is as before.",
                    "আপনার প্রোফাইল আর তালিকা লুকানো, নোটিফিকেশন বন্ধ। কিছুই মোছা হয়নি — চালু করলেই সব আগের মতো।",
                ),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            // The email line is shown only when the email is neither null nor blank, so an empty
            // string adds no line.
            if (!email.isNullOrBlank()) Text(
                email,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            ErrorText(error)
            // The click lambda is remembered against the inputs it calls, so recompositions caused
            // by busy or error changes reuse it. busy and error are read through their delegates
            // when the lambda runs, not captured as values.
            Button(
                onClick = remember(
                    scope,
                    doReactivate,
                    context,
                    onReactivated,
                ) {
                    {
                        // The button is also disabled while busy, but this check stops a second
                        // tap that lands before the disabled state recomposes from launching a
                        // second reactivation.
                        if (!(busy)) {
                            scope.launch {
                                // Example: a failing reactivation sets busy true, which disables
                                // every button, and clears any old error. After the call it sets
                                // busy false and stores the message, which re-enables the buttons
                                // with the error shown above them.
                                busy = true
                                error = null
                                val result = doReactivate()
                                busy = false
                                // On success no error is written, so error is still null when
                                // onReactivated is called.
                                if (result.isSuccess) onReactivated() else error = result.exceptionOrNull()?.userText()
                            }
                        }
                    }

                },
                modifier = Modifier.fillMaxWidth(1f).testTag("reactivate"), enabled = !(busy),
            ) { Text(tr("Reactivate", "পুনরায় চালু করুন")) }
            // Log out calls the caller's callback directly with no coroutine; only enabled keeps
            // it off while an action is in flight.
            TextButton(
                onClick = onLogout,
                Modifier.testTag("paused_logout"),
                enabled = !(busy),
            ) { Text(tr("Log out", "লগ আউট")) }
            // The first withdraw step only flips withdrawAsk, which replaces this button with the
            // warning and the confirm button. No cancel control is offered, so the confirming
            // state ends only when a withdraw attempt finishes.
            if (!withdrawAsk) TextButton(
                onClick = { withdrawAsk = true },
                Modifier.testTag("paused_withdraw"),
                enabled = !(busy),
            ) { Text(tr("Withdraw", "প্রত্যাহার")) }
            else {
                Text(
                    tr(
                        "Nothing is deleted, but you cannot add new health data until you agree again. Withdraw?",
                        "কিছু মোছে না, তবে আবার সম্মতি না দিলে নতুন স্বাস্থ্য তথ্য দেওয়া যাবে না। তুলে নেবেন?",
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
                TextButton(
                    onClick = remember(
                        scope,
                        doWithdraw,
                        context,
                    ) {
                        {
                            if (!(busy)) {
                                scope.launch {
                                    busy = true
                                    error = null
                                    val result = doWithdraw()
                                    busy = false
                                    // withdrawAsk resets after every attempt, success or failure,
                                    // which brings back the single Withdraw button.
                                    withdrawAsk = false
                                    // A successful withdraw calls no callback and leaves the user
                                    // on this screen with error still null.
                                    if (result.isFailure) error = result.exceptionOrNull()?.userText()
                                }
                            }
                        }

                    },
                    Modifier.testTag("paused_withdraw_yes"),
                    enabled = !(busy),
                ) { Text(tr("Yes, withdraw", "হ্যাঁ, প্রত্যাহার")) }
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    tr("Want it gone for good instead?", "চিরতরে মুছতে চান?"),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Deletion is handed to onDelete with no confirmation here; it is blocked only
                // while busy.
                TextButton(onClick = onDelete, enabled = !(busy)) {
                    Text(
                        tr("Delete account", "অ্যাকাউন্ট মুছুন"),
                    )
                }
            }
        }
    }
}
