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
import com.garreto.blood.core.ui.OutlinedButton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/** Full-width button that asks the app to open Help for the given category. */
@Composable
fun AppealButton(category: String) {
    OutlinedButton(
        onClick = { HelpNav.open.value = category },
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text("Submit an appeal")
    }
}

/** In-app help: the user's tickets, a ticket's thread, and a form for a new ticket. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HelpScreen(initialCategory: String?, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Null means "loading". It drives the pull-to-refresh indicator and keeps the create-form
    // branch from matching. Unlike the form fields, this list is not saved across recreation.
    val tickets = remember { mutableStateOf<List<Ticket>?>(null) }
    var reload by remember { mutableIntStateOf(0) }
    val loadError = remember { mutableStateOf<String?>(null) }
    var message by remember { mutableStateOf<String?>(null) }
    // Opened with a category: start straight in the create form.
    var creating by rememberSaveable { mutableStateOf(initialCategory != null) }
    var category by rememberSaveable { mutableStateOf(initialCategory) }
    var text by rememberSaveable { mutableStateOf("") }
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    var draft by rememberSaveable { mutableStateOf("") }
    // Guards against submitting the form twice while a request is running.
    val submitting = remember { mutableStateOf(false) }
    // Keyed on reload, so incrementing reload cancels any running load and starts a new one.
    LaunchedEffect(reload) {
        // Cancellation propagates, but a timeout counts as a load failure.
        val result = try {
            Result.success(Tickets.mine())
        } catch (e: Throwable) {
            // TimeoutCancellationException is a subclass of CancellationException, so it has to be
            // excluded by name here. Otherwise a timeout would be rethrown instead of being shown
            // as a load error.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { tickets.value = it; loadError.value = null }
            .onFailure { loadError.value = it.userText(); if (tickets.value == null) tickets.value = emptyList() }
    }
    // While the list is null during a refresh, no ticket matches. selectedId is kept, so the
    // thread view comes back once the reloaded list contains that id again.
    val active = tickets.value?.find { it.id == selectedId }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        if (active != null)
                            tr("Help", "সাহায্য") else tr("My tickets", "আমার টিকেট"),
                    )
                },
                navigationIcon = {
                    IconButton(onClick = {
                        if (active != null) selectedId = null else onBack()
                    }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, tr("Back", "পিছনে")) }
                },
            )
        },
    ) { inner ->
        PullToRefreshBox(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart,
            isRefreshing = tickets.value == null,
            onRefresh = { tickets.value = null; reload++ },
        ) { LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = inner,
        ) {
            if (active != null) {
                item { TicketCard(active, openInitially = true) }
                if (active.messages.isEmpty())
                    item { Text(tr("The team will reply here.", "টিম এখানে উত্তর দেবে।"), Modifier.padding(12.dp), style = cardWhisper) }
                items(active.messages) { MessageBubble(it) }
                // Closed tickets show the thread without a reply row.
                if (active.status != "closed") {
                    item {
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(12.dp)
                                .windowInsetsPadding(WindowInsets.ime.union(WindowInsets.navigationBars)),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            BasicTextField(
                                value = draft,
                                onValueChange = { draft = it },
                                modifier = Modifier.weight(1f),
                                textStyle = bodyMd.copy(color = MaterialTheme.colorScheme.onSurface),
                                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                                maxLines = 6,
                                decorationBox = { inner ->
                                    ShellTextField(draft, null, placeholder = tr("Write a reply…", "লিখুন…")) { inner() }
                                },
                            )
                            IconButton(onClick = {
                                val reply = draft.trim()
                                if (reply.isNotEmpty()) scope.launch {
                                    // The draft is cleared only after the reply call returns
                                    // normally, so text from a failed send stays for another try.
                                    runCatching { active.reply(reply); draft = "" }
                                        .onFailure { message = it.userText() }
                                }
                            }) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = tr("Send", "পাঠান")) }
                        }
                    }
                }
            } else if (creating || tickets.value?.isEmpty() == true) {
                item {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text(tr("What do you need help with?", "সাহায্য দরকার?"), style = cardMedium)
                        ticketCategories
                            .filter { it.key != "report" } // needs a user id
                            .filter { it.key != "ban" || Flags.isBanned.value }
                            .filter { it.key != "restriction" || Flags.isSuspended.value }
                            .forEach { c ->
                            Row(
                                Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                RadioButton(selected = category == c.key, onClick = { category = c.key })
                                Column(Modifier.weight(1f)) {
                                    Text(c.en, style = cardMedium)
                                    Text(c.help, style = cardWhisper)
                                }
                                // Deactivation gets its own appeal button only for users who are
                                // neither banned nor suspended. Those users get the single appeal
                                // button below instead.
                                if (!Flags.isBanned.value && !Flags.isSuspended.value && c.key == "deactivate") AppealButton("deactivation")
                            }
                        }
                        // Banned or suspended users get only an appeal button. The early return
                        // skips the text field and the send button. Ban is checked first, so a
                        // user who is both banned and suspended is offered the ban appeal.
                        if (Flags.isBanned.value) {
                            AppealButton("ban")
                            return@Column
                        }
                        if (Flags.isSuspended.value) {
                            AppealButton("suspension")
                            return@Column
                        }
                        Text(tr("Describe it in your language.", "আপনার ভাষায় লিখুন।"), style = cardWhisper)
                        ShellTextField(
                            value = text,
                            onValueChange = { text = it },
                            modifier = Modifier.fillMaxWidth(),
                            maxLines = 12,
                        )
                        Button(
                            onClick = {
                                if (submitting.value || text.trim().isEmpty()) return@Button
                                submitting.value = true
                                scope.launch {
                                    runCatching {
                                        // With no category picked, the ticket is filed as
                                        // "general".
                                        Tickets.create(category ?: "general", text.trim())
                                        // Runs only after create succeeds: it clears the form,
                                        // leaves creating mode and triggers a list reload.
                                        text = ""; creating = false; reload++
                                    }.onFailure { message = it.userText() }
                                    // Reached after both success and failure, so the button is
                                    // re-enabled either way.
                                    submitting.value = false
                                }
                            },
                            enabled = text.trim().isNotEmpty() && !submitting.value,
                        ) { Text(tr("Send ticket", "টিকেট পাঠান")) }
                        Spacer(Modifier.size(8.dp))
                        TextButton(onClick = { creating = false }) { Text(tr("Back to tickets", "টিকেটে ফিরুন")) }
                        Spacer(Modifier.height(600.dp))
                    }
                }
            } else {
                item {
                    if (loadError.value != null) {
                        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text(loadError.value!!, style = cardWhisper)
                            // Clearing both the list and the error switches this item back to the
                            // spinner while the reload runs.
                            Button(onClick = { tickets.value = null; loadError.value = null; reload++ }) {
                                Text(tr("Try again", "আবার চেষ্টা করুন"))
                            }
                        }
                    } else Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
        } }
        // A single dialog reports both reply and ticket-creation failures. SelectionContainer lets
        // the user copy the error text.
        if (message != null) {
            AlertDialog(
                onDismissRequest = { message = null },
                text = { SelectionContainer { Text(message!!) } },
                confirmButton = { TextButton(onClick = { message = null }) { Text(tr("OK", "ঠিক আছে")) } },
            )
        }
    }
}

/** One message of a ticket thread: team replies on the right, the user's on the left. */
@Composable
private fun MessageBubble(m: TicketMessage) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = if (m.fromAdmin) Arrangement.End else Arrangement.Start,
    ) {
        Surface(
            modifier = Modifier.widthIn(max = 320.dp),
            shape = MaterialTheme.shapes.large,
            color = if (m.fromAdmin) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.surfaceContainerHigh,
        ) {
            Column(Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
                Text(m.text, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.padding(top = 2.dp))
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
