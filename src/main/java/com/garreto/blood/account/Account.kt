/*
 * Provides the Compose screens for the account lifecycle: a gate while the account is paused, a
 * gate while deletion is pending, forms to pause or delete the account, and a banner confirming a
 * cancelled deletion, plus small card, title and bullet helpers they share. Each form keeps its
 * own remembered state (busy, error, completion) and runs its server step in a coroutine from
 * rememberCoroutineScope, so leaving the screen cancels work in flight. Server calls and follow-up
 * steps arrive as suspend lambdas that default to AccountApi, AuthRepository, HealthConsent and
 * Offline, so callers can swap them. After a pause or delete succeeds, the form shows a done card
 * and sends back navigation to onFinished instead of onBack.
 */
package com.garreto.blood.account

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.shop.offline.Offline
import com.garreto.blood.work.CT
import com.garreto.blood.work.OpenWork
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

/** Shown while the account waits for its scheduled deletion. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AccountDeletingScreen(
    email: String?,
    info: AccountInfo?,
    onCancelDeletion: () -> Unit,
    onLogout: () -> Unit,
) {
    // The deletion date comes from info.deletesAt, converted with toLong() and formatted by
    // AccountState.formatDay. If info or deletesAt is null, day is null and the date sentence
    // below is left out.
    val day = info?.deletesAt?.let { AccountState.formatDay(it.toLong()) }
    // testTagsAsResourceId exposes the test tags in this subtree as resource ids, so UI automation
    // can find "account_deleting" and the button tags below.
    Surface(
        modifier = Modifier.fillMaxSize().semantics { testTagsAsResourceId = true }.testTag("account_deleting"),
        color = MaterialTheme.colorScheme.background,
    ) {
        // Scrolling is applied before the padding, and the column is capped at 460dp, so the
        // content stays centred and readable on wide screens and can still scroll on short ones.
        Box(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                Modifier.widthIn(max = 460.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A 64dp circle in the error container colour, with the delete icon centred in it.
                // The icon has no content description because the heading below carries the
                // meaning.
                Box(
                    Modifier.size(64.dp).background(MaterialTheme.colorScheme.errorContainer, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    AppIcon(
                        R.drawable.ic_delete, contentDescription = null, modifier = Modifier.size(32.dp),
                        tint = MaterialTheme.colorScheme.onErrorContainer
                    )
                }
                Text(
                    tr(
                        "Your account is waiting to be deleted",
                        "\u0986\u09aa\u09a8\u09be\u09b0 \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u09ae\u09cb\u099b\u09be\u09b0 \u0985\u09aa\u09c7\u0995\u09cd\u09b7\u09be\u09af\u09bc"
                    ),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                // This line appears only when a deletion date is known.
                if (day != null) {
                    Text(
                        tr(
                            "It will be deleted for good on $day.",
                            "$day \u09a4\u09be\u09b0\u09bf\u0996\u09c7 \u099a\u09bf\u09b0\u09a4\u09b0\u09c7 \u09ae\u09c1\u099b\u09c7 \u09af\u09be\u09ac\u09c7\u0964"
                        ),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                }
                Text(
                    tr(
                        "To keep your account, cancel the deletion: you log in again, and everything comes back (what was already closed stays closed).",
                        "\u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u09b0\u09be\u0996\u09a4\u09c7 \u099a\u09be\u0987\u09b2\u09c7 \u09ae\u09cb\u099b\u09be \u09ac\u09be\u09a4\u09bf\u09b2 \u0995\u09b0\u09c1\u09a8: \u0986\u09ac\u09be\u09b0 \u09b2\u0997\u0987\u09a8 \u0995\u09b0\u09ac\u09c7\u09a8, \u09b8\u09ac \u09ab\u09bf\u09b0\u09ac\u09c7 (\u09af\u09be \u09ac\u09a8\u09cd\u09a7 \u09b9\u09af\u09bc\u09c7 \u0997\u09c7\u099b\u09c7 \u09a4\u09be \u09ac\u09a8\u09cd\u09a7\u0987 \u09a5\u09be\u0995\u09ac\u09c7)\u0964"
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center,
                )
                // The email is shown only when it is neither null nor blank.
                if (!email.isNullOrBlank()) {
                    Text(
                        email,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Cancelling has no local logic here: onCancelDeletion decides what happens, and
                // this screen shows no busy state while it runs.
                Button(onClick = onCancelDeletion, modifier = Modifier.fillMaxWidth().testTag("deleting_cancel")) {
                    Text(tr("Cancel deletion", "মোছা বাতিল করুন"))
                }
                TextButton(onClick = onLogout, modifier = Modifier.testTag("deleting_logout")) {
                    Text(tr("Log out", "লগ আউট"))
                }
            }
        }
    }
}

/** Gate shown after login while the account is paused. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun AccountPausedScreen(
    email: String?,
    info: AccountInfo?,
    onReactivated: () -> Unit,
    onLogout: () -> Unit,
    onDelete: () -> Unit,
    reactivate: suspend () -> Any? = { AccountApi.reactivate() },
    withdrawConsent: suspend () -> Unit = { HealthConsent.withdraw() },
) {
    // The scope is tied to this composable, so a reactivate or consent call still running when the
    // screen leaves composition is cancelled.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // busy is shared by both async actions. While either runs, reactivate, withdraw and delete are
    // all disabled, but log out stays enabled.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // Held only in remembered state, so the withdraw button disappears after a success only while
    // this composable stays in composition.
    var consentWithdrawn by remember { mutableStateOf(false) }
    // Same as the deleting screen, but the date comes from deactivatedAt. It is null, and the
    // sentence is hidden, when info or the timestamp is missing.
    val day = info?.deactivatedAt?.let { AccountState.formatDay(it.toLong()) }
    Surface(
        modifier = Modifier.fillMaxSize().semantics { testTagsAsResourceId = true }.testTag("account_paused"),
        color = MaterialTheme.colorScheme.background,
    ) {
        Box(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                Modifier.widthIn(max = 460.dp).fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    tr("Your account is paused", "আপনার অ্যাকাউন্ট সাময়িক বন্ধ আছে"),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                if (day != null) {
                    Text(
                        tr("Paused since $day.", "$day থেকে বন্ধ আছে।"),
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                    )
                }
                if (!email.isNullOrBlank()) {
                    Text(
                        email,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The last failure message from either action. Each action clears it when it
                // starts, so a stale error never sits next to a new attempt.
                error?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
                Button(
                    onClick = {
                        scope.launch {
                            // busy is set before the call, so a second tap can't start a second
                            // reactivation while the first is in flight.
                            busy = true
                            error = null
                            try {
                                // The value reactivate returns is ignored. onReactivated runs only
                                // if reactivate returns without throwing.
                                reactivate()
                                onReactivated()
                            } catch (e: Throwable) {
                                // A cancellation, for example from the screen leaving composition,
                                // is rethrown so it ends the coroutine instead of showing up as an
                                // error message.
                                if (e is CancellationException) throw e
                                // If the exception has no message, a generic fallback text is
                                // shown.
                                error = e.message ?: tr("Something went wrong", "কিছু একটা ভুল হয়েছে")
                            } finally {
                                // Runs on success, failure and cancellation alike, so the buttons
                                // are re-enabled on every path.
                                busy = false
                            }
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(tr("Reactivate my account", "অ্যাকাউন্ট আবার চালু করুন"))
                }
                // Once consent has been withdrawn, this button is hidden so the action can't be
                // repeated from this screen.
                if (!consentWithdrawn) {
                    TextButton(
                        onClick = {
                            scope.launch {
                                busy = true
                                error = null
                                try {
                                    withdrawConsent()
                                    // The flag and the toast follow only a successful
                                    // withdrawConsent. On failure the button stays and the error
                                    // text is shown.
                                    consentWithdrawn = true
                                    Toast.makeText(
                                        context,
                                        tr("Consent withdrawn", "সম্মতি প্রত্যাহার করা হয়েছে"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } catch (e: Throwable) {
                                    if (e is CancellationException) throw e
                                    error = e.message ?: tr("Something went wrong", "কিছু একটা ভুল হয়েছে")
                                } finally {
                                    busy = false
                                }
                            }
                        },
                        enabled = !busy,
                    ) {
                        Text(tr("Withdraw health data consent", "স্বাস্থ্য তথ্যের সম্মতি প্রত্যাহার করুন"))
                    }
                }
                // Disabled while an action runs, so the user can't leave for deletion halfway
                // through a reactivation or a consent withdrawal.
                TextButton(onClick = onDelete, enabled = !busy) {
                    Text(tr("Delete my account instead", "বরং অ্যাকাউন্ট মুছে ফেলুন"))
                }
                TextButton(onClick = onLogout) {
                    Text(tr("Log out", "লগ আউট"))
                }
            }
        }
    }
}

/**
 * Form for pausing (deactivating) the account. It loads an open-work warning when an email is
 * present, runs doDeactivate then afterDeactivate on confirm, and then shows a done card. On
 * success, back navigation goes to onFinished.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeactivateAccountScreen(
    email: String?,
    onBack: () -> Unit,
    onDeleteInstead: () -> Unit,
    onFinished: () -> Unit,
    doDeactivate: suspend () -> Unit = { AccountApi.deactivate() },
    afterDeactivate: suspend () -> Unit = { AuthRepository.signOutLocal() },
    loadOpen: suspend () -> OpenWork = { AccountApi.openWork() },
) {
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var done by remember { mutableStateOf(false) }
    // Warning text built by CT.accountOpen from loadOpen. It stays null when there is no email or
    // the load fails, and the warning is then not shown.
    var open by remember { mutableStateOf<String?>(null) }

    // Keyed on email, so the load runs again if the email changes, and it is cancelled with the
    // screen.
    LaunchedEffect(email) {
        // With no usable email, no load is attempted and open stays null.
        if (email.isNullOrBlank()) return@LaunchedEffect
        // A timeout counts as a failed load; any other cancellation propagates.
        open = try {
            CT.accountOpen(loadOpen())
        } catch (e: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so it has to be
            // excluded here. Without that check a timeout would be rethrown and end the effect
            // instead of just leaving the warning out.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
    }
    // Enabled only after a successful pause. System back then finishes the flow instead of
    // returning to a form for an account that is already paused. Before that, normal back handling
    // applies.
    BackHandler(enabled = done) { onFinished() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = { if (done) onFinished() else onBack() }) {
                        AppIcon(R.drawable.ic_arrow_back, contentDescription = tr("Back", "ফিরে যান"))
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                tr(
                    "Pause your account",
                    "\u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u09b8\u09be\u09ae\u09af\u09bc\u09bf\u0995 \u09ac\u09a8\u09cd\u09a7 \u09b0\u09be\u0996\u09c1\u09a8"
                ),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Text(
                tr(
                    "Need a break? Pause your account instead of deleting it.",
                    "\u0995\u09bf\u099b\u09c1\u09a6\u09bf\u09a8\u09c7\u09b0 \u09ac\u09bf\u09b0\u09a4\u09bf \u099a\u09be\u0987\u09b2\u09c7 \u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u09a8\u09be \u09ae\u09c1\u099b\u09c7 \u09b8\u09be\u09ae\u09af\u09bc\u09bf\u0995 \u09ac\u09a8\u09cd\u09a7 \u09b0\u09be\u0996\u09c1\u09a8\u0964"
                ),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // After success, only the done card is drawn. return@Column ends the column content
            // here, so the explanation and the pause button below never show again.
            if (done) {
                SectionCard(tag = "pause_done") {
                    DoneHeader(tr("Your account is paused", "আপনার অ্যাকাউন্ট সাময়িক বন্ধ হয়েছে"))
                    Text(
                        tr("Log in again any time to bring it back.", "যেকোনো সময় আবার লগইন করলে সব ফিরে আসবে।"),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Button(onClick = onFinished, modifier = Modifier.fillMaxWidth()) {
                        Text(tr("Done", "ঠিক আছে"))
                    }
                }
                return@Column
            }
            // Explains what pausing does before the user confirms.
            SectionCard {
                SectionTitle(tr("What pausing does", "সাময়িক বন্ধ করলে কী হয়"))
                Bullets(
                    listOf(
                        tr("Your profile and listings are hidden.", "আপনার প্রোফাইল ও তালিকা লুকানো থাকবে।"),
                        tr("Log in again any time to bring everything back.", "যেকোনো সময় আবার লগইন করলে সব ফিরে আসবে।"),
                    )
                )
            }
            SectionCard {
                if (!email.isNullOrBlank()) {
                    Text(
                        email,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Outstanding work reported by the open-work load, drawn in the error colour above
                // any failure message.
                open?.let {
                    Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.error)
                }
                error?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
                Button(
                    onClick = {
                        scope.launch {
                            busy = true
                            error = null
                            try {
                                // The order matters: local sign-out runs only after the server
                                // deactivation has returned. done is set only when both succeed,
                                // so a failure in either step leaves the form visible with the
                                // error shown.
                                doDeactivate()
                                afterDeactivate()
                                done = true
                            } catch (e: Throwable) {
                                // Cancellation is rethrown rather than reported, so leaving the
                                // screen in the middle of a request doesn't set an error.
                                if (e is CancellationException) throw e
                                error = e.message ?: tr("Something went wrong", "কিছু একটা ভুল হয়েছে")
                            } finally {
                                busy = false
                            }
                        }
                    },
                    enabled = !busy,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(tr("Pause my account", "অ্যাকাউন্ট সাময়িক বন্ধ করুন"))
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    tr(
                        "Want it gone for good instead?",
                        "\u099a\u09bf\u09b0\u09a4\u09b0\u09c7 \u09ae\u09c1\u099b\u09a4\u09c7 \u099a\u09be\u09a8?"
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Disabled while the pause request runs, so the user can't switch to deletion
                // mid-request.
                TextButton(onClick = onDeleteInstead, enabled = !busy) {
                    Text(tr("Delete account", "অ্যাকাউন্ট মুছুন"))
                }
            }
        }
    }
}

/**
 * Form for requesting account deletion. It loads a preview that can block deletion and a count of
 * unsent offline items, then hands the confirm step to DeleteAccountSectionCard. A non-null
 * deletedAt switches it to the done card. paused hides the pause-instead option.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DeleteAccountScreen(
    email: String?,
    onBack: () -> Unit,
    onPauseInstead: () -> Unit,
    onFinished: () -> Unit,
    paused: Boolean = false,
    doDelete: suspend () -> Any? = { AccountApi.deleteAccount() },
    afterDelete: suspend () -> Unit = { AuthRepository.signOutLocal() },
    loadPreview: suspend () -> DeletePreview = { AccountApi.deletePreview() },
    loadUnsent: suspend () -> Int = { Offline.unsentOfCurrent() },
    forgetOffline: suspend () -> Unit = { Offline.forgetAccount() },
) {
    val scope = rememberCoroutineScope()
    // These states are kept as MutableState objects, not only as delegated vars, because the
    // objects themselves are passed to DeleteAccountSectionCard. That lets the section and this
    // screen read and write the same values.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val confirmed = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val deletedAtState = remember { mutableStateOf<Long?>(null) }
    var deletedAt by deletedAtState
    // Computed once, from the clock at first composition, through AccountState.deleteDateFrom and
    // formatDay. Both the explanation and the done card show this date, not the value stored in
    // deletedAt.
    val day = remember { AccountState.formatDay(AccountState.deleteDateFrom(System.currentTimeMillis())) }
    val previewState = remember { mutableStateOf<DeletePreview?>(null) }
    var preview by previewState
    val unsentState = remember { mutableStateOf(0) }
    var unsent by unsentState
    // Read once and remembered. Any failure other than a non-timeout cancellation is treated as
    // false.
    val hasScopes = remember {
        try {
            Offline.hasScopes()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            false
        }
    }
    // true only when a preview has loaded and reports isBlocked. A missing or failed preview
    // counts as not blocked.
    val blocked = preview?.isBlocked == true

    // Runs once per email value. With a blank or null email, nothing is loaded: preview stays null
    // and unsent stays 0.
    LaunchedEffect(email) {
        if (email.isNullOrBlank()) return@LaunchedEffect
        // A timeout counts as a failed load; any other cancellation propagates.
        preview = try {
            loadPreview()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        // Loaded after the preview, one after the other in the same coroutine. A failure or
        // timeout falls back to 0, so no unsent warning depends on it.
        unsent = try {
            loadUnsent()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            0
        }
    }
    // Once deletion has been requested, system back calls onFinished, matching the toolbar back
    // button.
    BackHandler(enabled = deletedAt != null) { onFinished() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = { if (deletedAt != null) onFinished() else onBack() }) {
                        AppIcon(R.drawable.ic_arrow_back, contentDescription = tr("Back", "ফিরে যান"))
                    }
                },
            )
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(
                tr("Delete your account", "অ্যাকাউন্ট মুছে ফেলুন"),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            // A non-null deletedAt means the request succeeded. Only the done card is drawn, and
            // return@Column skips the warnings and the form.
            if (deletedAt != null) {
                SectionCard {
                    DoneHeader(tr("Deletion requested", "মোছার অনুরোধ করা হয়েছে"))
                    Text(
                        tr("Your account will be deleted for good on $day.", "$day তারিখে অ্যাকাউন্ট চিরতরে মুছে যাবে।"),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Button(onClick = onFinished, modifier = Modifier.fillMaxWidth()) {
                        Text(tr("Done", "ঠিক আছে"))
                    }
                }
                return@Column
            }
            // Shown only when the loaded preview marks the account as blocked. The same flag is
            // passed to the section card below.
            if (blocked) {
                SectionCard(bg = MaterialTheme.colorScheme.errorContainer) {
                    Text(
                        tr("Your account can't be deleted right now.", "এখন অ্যাকাউন্ট মোছা যাবে না।"),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            SectionCard {
                SectionTitle(tr("What happens", "কী হবে"))
                Bullets(
                    listOf(
                        tr("Your account is deleted for good on $day.", "$day তারিখে অ্যাকাউন্ট চিরতরে মুছে যাবে।"),
                        tr("Log in before then to cancel the deletion.", "এর আগে লগইন করলে মোছা বাতিল হবে।"),
                    )
                )
            }
            // Hidden when the account is already paused, since pausing again isn't offered from
            // here.
            if (!paused) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        tr("Just need a break?", "শুধু বিরতি চান?"),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Disabled while busy, so the user can't switch to pausing during a delete
                    // request.
                    TextButton(onClick = onPauseInstead, enabled = !busy) {
                        Text(tr("Pause instead", "বরং সাময়িক বন্ধ করুন"))
                    }
                }
            }
            // DeleteAccountSectionCard is built with the shared state holders and the action
            // lambdas, then invoked inside this card's ColumnScope. The doDelete result is cast
            // with as? Long, so any non-Long result is passed on as null.
            SectionCard {
                with(DeleteAccountSectionCard(email, hasScopes, previewState, unsentState, confirmed, busyState, error, blocked, scope,
                    loadUnsent, { doDelete() as? Long }, forgetOffline, afterDelete, deletedAtState)) { invoke() }
            }
        }
    }
}

/**
 * Dismissible confirmation card. It has no state of its own: closing it is left entirely to
 * onClose.
 */
@Composable
fun DeletionCancelledBanner(onClose: () -> Unit, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier.fillMaxWidth().testTag("deletion_cancelled"),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer,
            contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Row(
            Modifier.padding(start = 16.dp, top = 8.dp, end = 4.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(R.drawable.ic_check_circle, contentDescription = null, modifier = Modifier.size(24.dp))
            // weight(1f) gives the text column all the width the icon and close button leave, so
            // the close button stays at the end and long text wraps instead of pushing it off.
            Column(Modifier.weight(1f).padding(start = 12.dp)) {
                Text(
                    tr(
                        "Account deletion cancelled",
                        "\u0985\u09cd\u09af\u09be\u0995\u09be\u0989\u09a8\u09cd\u099f \u09ae\u09cb\u099b\u09be \u09ac\u09be\u09a4\u09bf\u09b2 \u09b9\u09af\u09bc\u09c7\u099b\u09c7"
                    ),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    tr(
                        "Your profile and listings are back; blood requests and bookings closed meanwhile stay closed.",
                        "\u09aa\u09cd\u09b0\u09cb\u09ab\u09be\u0987\u09b2 \u0986\u09b0 \u09a4\u09be\u09b2\u09bf\u0995\u09be \u09ab\u09bf\u09b0\u09c7\u099b\u09c7; \u098f\u09b0 \u09ae\u09a7\u09cd\u09af\u09c7 \u09ac\u09a8\u09cd\u09a7 \u09b9\u0993\u09af\u09bc\u09be \u09b0\u0995\u09cd\u09a4\u09c7\u09b0 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f \u0986\u09b0 \u09ac\u09c1\u0995\u09bf\u0982 \u09ac\u09a8\u09cd\u09a7\u0987 \u09a5\u09be\u0995\u09ac\u09c7\u0964"
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            IconButton(onClick = onClose) {
                AppIcon(R.drawable.ic_close, contentDescription = tr("Close", "বন্ধ করুন"))
            }
        }
    }
}

/**
 * Title row for a done card: a check icon in the primary colour, then bold text. The icon has no
 * content description because the text carries the meaning.
 */
@Composable
internal fun DoneHeader(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppIcon(R.drawable.ic_check_circle, contentDescription = null, modifier = Modifier.size(24.dp), tint = MaterialTheme.colorScheme.primary)
        Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 8.dp))
    }
}

/**
 * Bold titleMedium text used as a heading inside a section card.
 */
@Composable
internal fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
}

/**
 * Full-width card with 16dp padding that lays out its content in a column spaced by 8dp. bg
 * defaults to surfaceContainerLow. A test tag is added only when tag is non-null.
 */
@Composable
internal fun SectionCard(
    bg: Color = MaterialTheme.colorScheme.surfaceContainerLow,
    tag: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        colors = CardDefaults.cardColors(containerColor = bg),
        modifier = Modifier.fillMaxWidth().then(if (tag != null) Modifier.testTag(tag) else Modifier)
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/**
 * Draws one row per item: a bullet glyph, then the text. Rows are aligned to the top so the bullet
 * stays on the first line when the text wraps. An empty list gives an empty column.
 */
@Composable
internal fun Bullets(items: List<String>, tag: String? = null) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = if (tag != null) Modifier.testTag(tag) else Modifier) {
        items.forEach { line ->
            Row(verticalAlignment = Alignment.Top) {
                Text("•", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(end = 8.dp))
                Text(line, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
