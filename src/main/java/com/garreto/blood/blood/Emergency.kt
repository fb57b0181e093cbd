/*
 * Shows urgent blood appeals and follow-up questions as Compose cards. Data is loaded through
 * Emergencies.active, and answers are sent through Emergencies.donated and Emergencies.respond.
 * EmergencyBanner owns the loaded lists, a retry counter and one shared status line. Card
 * callbacks bump retry, which restarts the banner's LaunchedEffect and reloads both lists. Every
 * network call is wrapped the same way: errors become a failed Result, except non-timeout
 * cancellation, which is rethrown so the coroutine really stops. Each card keeps its own busy
 * flag, which disables its buttons during a call, and an error line filled from userText on
 * failure.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Urgent blood appeals for the given district, plus the signed-in user's own pending asks.
 * Renders nothing while there are no appeals, no asks and no status message.
 */
@Composable
fun EmergencyBanner(
    // Any change reloads the appeals.
    refresh: Int,
    district: String? = null,
) {
    // Appeals from the last successful load. A failed reload leaves them unchanged, so earlier
    // cards stay visible.
    var items by remember { mutableStateOf<List<EmergencyAppeal>>(emptyList()) }
    // Questions addressed to the logged-in user, shown above the appeals.
    var asks by remember { mutableStateOf<List<EmergencyAsk>>(emptyList()) }
    // This counter matters only as an effect key: changing it, say from 0 to 1, makes the
    // LaunchedEffect below run again and reload.
    var retry by remember { mutableIntStateOf(0) }
    // One status line shared by all cards of this banner.
    var infoMsg by remember { mutableStateOf<String?>(null) }
    // Set on failure and cleared on success. It only affects the screen when both lists are empty.
    var loadFailed by remember { mutableStateOf(false) }
    // Whenever refresh, retry, the LoginGate uid value or district differs at recomposition, the
    // running load is cancelled and a new one starts.
    LaunchedEffect(refresh, retry, LoginGate.uid.value, district) {
        val result: Result<Pair<List<EmergencyAppeal>, List<EmergencyAsk>>> = try {
            // The pair holds appeals first and asks second, which the destructuring (a, m) below
            // relies on.
            Result.success(Emergencies.active(district))
        } catch (e: Throwable) {
            // Real cancellation must propagate; a timeout is reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // On success both lists are replaced together. On failure they are left as they were.
        result
            .onSuccess { (a, m) ->
                items = a
                asks = m
                loadFailed = false
            }
            .onFailure { loadFailed = true }
    }
    // Show a hint instead of silently hiding the section when the appeals check is broken.
    if (loadFailed && items.isEmpty() && asks.isEmpty()) {
        // The row gets the failure text and a retry lambda that bumps retry to trigger another
        // load.
        LoadFailedRow(
            tr(
                "Could not check for urgent blood appeals",
                "\u099c\u09b0\u09c1\u09b0\u09bf \u09b0\u0995\u09cd\u09a4\u09c7\u09b0 \u0986\u09b9\u09cd\u09ac\u09be\u09a8 \u09a6\u09c7\u0996\u09be \u09af\u09be\u09af\u09bc\u09a8\u09bf",
            ),
            { retry++ },
        )
        // Returning here keeps the error row from appearing alongside an empty card list.
        return
    }
    // A non-null infoMsg keeps the banner on screen after the last ask or appeal is gone, so a
    // confirmation message stays readable.
    if (items.isEmpty() && asks.isEmpty() && infoMsg == null) return
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Receives infoMsg even when it is null, so that case must be handled inside InfoText.
        InfoText(infoMsg)
        // key(id) ties each card's remembered state to its id, so a busy flag or error follows the
        // right card when a reload removes or reorders items.
        asks.forEach { ask ->
            key(ask.id) { EmergencyAskCard(q = ask, onDone = { msg -> infoMsg = msg; retry++ }) }
        }
        items.forEach { appeal ->
            key(appeal.id) {
                // These are kept as MutableState objects rather than delegated properties so that
                // EmergencyCardContent and EmergencyDonateAction can read and write the same
                // state.
                val busy = remember { mutableStateOf(false) }; val errorMsg = remember { mutableStateOf<String?>(null) }
                val scope = rememberCoroutineScope(); val scheme = MaterialTheme.colorScheme
                Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(scheme.errorContainer, scheme.onErrorContainer)) {
                    // The donate action runs in this card's own scope. Its callbacks write the
                    // shared infoMsg and bump retry. The function returned by EmergencyCardContent
                    // is invoked with the Card's ColumnScope receiver.
                    EmergencyCardContent(appeal, scheme, errorMsg, scope, { a -> scope.launch {
                        EmergencyDonateAction(busy, errorMsg, a, { infoMsg = it }, { retry++ }).run() } }, { retry++ }, LocalContext.current, busy)(this)
                }
            }
        }
    }
}

/** Asks whether the user donated for an appeal; "Yes" sets the last donation date to today. */
@Composable
fun EmergencyAskCard(q: EmergencyAsk, onDone: (String) -> Unit) {
    // This scope ends when the card leaves composition, which cancels an answer in flight; that is
    // the cancellation rethrown below.
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Marks the card busy and clears any old error, then sends the ask id and the choice. On
    // success it passes a message chosen by yes to onDone; the banner stores it and reloads.
    fun answer(yes: Boolean) {
        scope.launch {
            busy = true
            errorMsg = null
            val result: Result<Unit> = try {
                Emergencies.donated(q.id, yes)
                Result.success(Unit)
            } catch (e: Throwable) {
                // Real cancellation must propagate; a timeout is reported like any other failure.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result
                .onSuccess {
                    onDone(
                        if (yes) tr(
                            "Thank you! Your last donation date is set to today.",
                            "\u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6! \u0986\u09aa\u09a8\u09be\u09b0 \u09b6\u09c7\u09b7 \u09b0\u0995\u09cd\u09a4\u09a6\u09be\u09a8\u09c7\u09b0 \u09a4\u09be\u09b0\u09bf\u0996 \u0986\u099c \u09ac\u09b8\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964",
                        ) else tr(
                            "Thanks for letting us know.",
                            "\u099c\u09be\u09a8\u09be\u09a8\u09cb\u09b0 \u099c\u09a8\u09cd\u09af \u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6\u0964",
                        )
                    )
                }
                .onFailure { errorMsg = it.userText() }
            // Runs after both success and failure. A rethrown cancellation skips it, but by then
            // the card has left composition.
            busy = false
        }
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.secondaryContainer,
        ),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
        ) {
            Text(
                tr("Did you donate blood for this appeal?", "আপনি কি এই আহ্বানে রক্ত দিয়েছেন?"),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The error line shows only while errorMsg is set, and each new answer clears it
            // first.
            errorMsg?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error)
            }
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both buttons are disabled while busy, so a second answer cannot start before the
                // first finishes.
                Button(
                    onClick = { answer(true) },
                    enabled = !busy,
                ) { Text(tr("Yes", "হ্যাঁ")) }
                OutlinedButton(
                    onClick = { answer(false) },
                    enabled = !busy,
                ) { Text(tr("No", "না")) }
            }
        }
    }
}

/** One live appeal: "Yes" sends a response to the server, "No" only reports a message. */
@Composable
fun EmergencyCard(
    e: EmergencyAppeal,
    onOption: (String) -> Unit = {},
    onChanged: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }

    // Sends op for this appeal; the only op used here is "confirm". On success the caller's
    // onChanged runs, and on failure the card shows the userText message.
    fun act(op: String) {
        scope.launch {
            busy = true
            errorMsg = null
            val result: Result<Unit> = try {
                Emergencies.respond(e.id, op)
                Result.success(Unit)
            } catch (t: Throwable) {
                // Real cancellation must propagate; a timeout is reported like any other failure.
                if (t is CancellationException && t !is TimeoutCancellationException) throw t
                Result.failure(t)
            }
            result
                .onSuccess { onChanged() }
                .onFailure { errorMsg = it.userText() }
            busy = false
        }
    }

    val scheme = MaterialTheme.colorScheme
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = scheme.errorContainer,
            contentColor = scheme.onErrorContainer,
        ),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
        ) {
            // A null hospitalName falls back to a generic title.
            Text(
                e.hospitalName ?: tr("Urgent blood needed", "জরুরি রক্ত প্রয়োজন"),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                tr("This live appeal needs donors right now.",
                    "এই লাইভ আহ্বানে এখনই ডোনার প্রয়োজন।"),
                style = MaterialTheme.typography.bodySmall,
            )
            // Shown only when myGroup is neither null nor blank. The isNullOrBlank check also lets
            // it be passed as a non-null String.
            if (!e.myGroup.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(e.myGroup, style = MaterialTheme.typography.labelMedium)
            }
            errorMsg?.let {
                Spacer(Modifier.height(8.dp))
                Text(it, style = MaterialTheme.typography.bodySmall,
                    color = scheme.error)
            }
            Spacer(Modifier.height(10.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = { act("confirm") },
                    enabled = !busy,
                ) { Text(tr("Yes, I donated", "হ্যাঁ, আমি রক্ত দিয়েছি")) }
                // "No" makes no server call. It clears the error and hands a thank-you text to
                // onOption, which does nothing by default.
                OutlinedButton(
                    onClick = {
                        errorMsg = null
                        onOption(tr("Thanks for letting us know.", "জানানোর জন্য ধন্যবাদ।"))
                    },
                    enabled = !busy,
                ) { Text(tr("No", "না")) }
            }
        }
    }
}
