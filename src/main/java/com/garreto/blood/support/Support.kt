/*
 * Compose UI for in-app help. AppealButton only records a requested category in HelpNav.open.
 * HelpScreen loads the user's tickets, keeps the form and selection state, and picks the title and
 * back behaviour from whether a loaded ticket is selected. The ticket list reloads whenever the
 * reload counter changes, and all state holders go to HelpScreen3, which fills the Scaffold body.
 * MessageBubble draws one thread message, aligned and coloured by whether it came from the team.
 */
package com.garreto.blood.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Full-width button that asks the app to open Help for the given category. */
@Composable
fun AppealButton(category: String) {
    // The click only writes the category into HelpNav.open; no navigation call is made here.
    OutlinedButton(
        onClick = { HelpNav.open.value = category },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Submit an appeal")
    }
}

/** In-app help: the user's tickets, a ticket's thread, and a form for a new ticket. */
@Composable
fun HelpScreen(initialCategory: String?, onBack: () -> Unit) {
    // This scope is cancelled when HelpScreen leaves the composition, so coroutines HelpScreen3
    // starts on it stop with the screen.
    val scope = rememberCoroutineScope()
    // Null means "loading". Unlike the form fields, this list is not saved across recreation.
    val tickets = remember { mutableStateOf<List<Ticket>?>(null) }
    // Used only as the LaunchedEffect key: changing it, say from 0 to 1, cancels any running load
    // and calls Tickets.mine() again.
    val reload = remember { mutableIntStateOf(0) }
    // Receives the failure text when a load fails.
    val errorMsg = remember { mutableStateOf<String?>(null) }
    val infoMsg = remember { mutableStateOf<String?>(null) }
    // Guards against sending twice while a request is running.
    val busy = remember { mutableStateOf(false) }
    // Opened with a category: start straight in the create form.
    val creating = rememberSaveable { mutableStateOf(initialCategory != null) }
    // Seeded from initialCategory, so it stays null when the screen opens without one.
    val category = rememberSaveable { mutableStateOf(initialCategory) }
    val text = rememberSaveable { mutableStateOf("") }
    // Saved across recreation while the list is not, so after recreation active stays null until
    // the reload finishes and the id is found again.
    val selectedId = rememberSaveable { mutableStateOf<String?>(null) }
    val draft = rememberSaveable { mutableStateOf("") }
    LaunchedEffect(reload.intValue) {
        // Cancellation propagates, but a timeout counts as a load failure.
        val result = try {
            Result.success(Tickets.mine())
        } catch (e: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so without the
            // second check a timeout would be rethrown instead of becoming a failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { tickets.value = it }
            .onFailure { errorMsg.value = it.userText(); if (tickets.value == null) tickets.value = emptyList() }
    }
    // Null while loading, when nothing is selected, or when the selected id is not in the current
    // list.
    val active = tickets.value?.find { it.id == selectedId.value }

    // The back action with a ticket open only clears selectedId, returning to the list instead of
    // calling onBack.
    Scaffold(
        topBar = {
            BackTopBar(
                if (active != null) tr("Help", "সাহায্য") else tr("My tickets", "আমার টিকেট"),
                onBack = { if (active != null) selectedId.value = null else onBack() },
            )
        },
    ) { inner ->
        HelpScreen3(active, draft, scope, creating, errorMsg, infoMsg, busy, reload, text, category, tickets, selectedId)(inner)
    }
}

/** One message of a ticket thread: team replies on the right, the user's on the left. */
@Composable
internal fun MessageBubble(m: TicketMessage) {
    // The Row fills the width so End or Start arrangement can push the bubble to either edge.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (m.fromAdmin) Arrangement.End else Arrangement.Start,
    ) {
        // Capped at 320dp so long messages wrap.
        Surface(
            modifier = Modifier.widthIn(max = 320.dp),
            shape = MaterialTheme.shapes.large,
            color = if (m.fromAdmin) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                Text(m.text, style = MaterialTheme.typography.bodyMedium)
                // The padding gives a 2dp gap between the text and the sender line.
                Spacer(Modifier.padding(top = 2.dp))
                // Follows the same fromAdmin flag as the alignment and colour above.
                val sender = if (m.fromAdmin) tr("Redline team", "Redline টিম") else tr("You", "আপনি")
                Text(
                    sender + ", " + timeAgo(m.at),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}
