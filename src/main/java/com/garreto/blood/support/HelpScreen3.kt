/*
 * Lays out the help screen's scrollable body from state that the caller holds and passes in. With
 * an open ticket it shows that ticket's status, its messages and a reply field. Without one it
 * shows either a button or the new-message form, then the list of the user's tickets. All
 * coordination goes through the shared MutableState holders: the button and the form toggle
 * writing, list cards set openId, sending flips busy and bumps reload, and errors and notes appear
 * at the top.
 */
package com.garreto.blood.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.LoadingRow
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.SectionTitle
import com.garreto.blood.core.ui.SmallNote
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Scaffold body of the help screen: the open ticket's thread, or the new-ticket form and ticket list.
internal class HelpScreen3(
    private val openTicket: Ticket?,
    private val replyText: MutableState<String>,
    private val scope: CoroutineScope,
    private val writing: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val busy: MutableState<Boolean>,
    private val reload: MutableIntState,
    private val text: MutableState<String>,
    private val category: MutableState<String?>,
    private val items: MutableState<List<Ticket>?>,
    private val openId: MutableState<String?>
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The scaffold padding is applied before verticalScroll, so content scrolls inside the
        // insets; the 16.dp padding after it sits inside the scrolled area.
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Error and info messages sit above both modes, so a result from the previous action
            // stays visible after switching.
            ErrorText(errorMsg.value)
            InfoText(infoMsg.value)

            val open = openTicket
            if (open != null) {
                Text(
                    Tickets.statusLabel(open),
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.labelLarge,
                )
                open.messages.forEach { MessageBubble(it) }

                // Input is capped at 1500 characters: a 1600-character paste keeps only its first
                // 1500.
                OutlinedTextField(
                    value = replyText.value,
                    onValueChange = { replyText.value = it.take(1500) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { ReplyFieldLabel(open) },
                    minLines = 3,
                )
                // Enabled only while no send is running and the reply has non-whitespace text, so
                // a reply of spaces alone can never be sent.
                Button(
                    onClick = {
                        scope.launch {
                            // The coroutine runs in the passed scope, so it outlives recomposition
                            // but ends if that scope is cancelled.
                            sendReply(busy, open, replyText, infoMsg, reload, errorMsg)
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && replyText.value.isNotBlank(),
                ) {
                    SendButtonContent(busy)
                }
            } else {
                // Tapping the button clears infoMsg, so an old "Sent." note does not linger above
                // the fresh form.
                if (!writing.value) {
                    Button(
                        onClick = {
                            writing.value = true
                            infoMsg.value = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        content = { WriteButtonContent() },
                    )
                } else {
                    Card(
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                        )
                    ) {
                        // The form gets the same writing, busy, errorMsg, infoMsg and reload
                        // holders, so its changes show up in this screen too.
                        with(HelpForm(text, category, scope, writing, busy, errorMsg, infoMsg, reload)) { Content() }
                    }
                }

                SectionTitle(tr("My messages", "আমার অনুরোধ"))
                val list = items.value
                // A null list means nothing has been loaded yet, which differs from an empty list.
                // Each card sets openId and clears both messages.
                when {
                    list == null -> ItemsLoading()
                    list.isEmpty() -> SmallNote(tr("Nothing yet.", "এখনো কিছু নেই।"))
                    else -> list.forEach { t ->
                        Card(
                            onClick = {
                                openId.value = t.id
                                infoMsg.value = null
                                errorMsg.value = null
                            },
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surfaceContainerLow,
                            ),
                        ) { HelpTicketContent(t)() }
                    }
                }
            }
        }
    }
}

@Composable
private fun ReplyFieldLabel(t: Ticket) {
    // The label joins a localized prefix with the ticket's category label.
    Text(tr("Reply about: ", "উত্তর: ") + Tickets.label(t.category))
}

/** Sends the reply to [t]; on success the field is cleared, a note shown and the list reloaded. */
private suspend fun sendReply(
    busy: MutableState<Boolean>, t: Ticket, replyText: MutableState<String>, infoMsg: MutableState<String?>,
    reload: MutableIntState, errorMsg: MutableState<String?>,
) {
    // Setting busy first disables Send for the length of the call. Clearing errorMsg removes a
    // stale failure.
    busy.value = true; errorMsg.value = null
    try {
        // The text is trimmed before sending, so "  hi  " goes out as "hi". The field is cleared
        // and reload bumped (for example 3 to 4) only if this call returns without throwing.
        Tickets.reply(t.id, replyText.value.trim())
        replyText.value = ""
        infoMsg.value = tr("Sent.", "পাঠানো হয়েছে।")
        reload.intValue++
    } catch (e: Throwable) {
        // Ordinary cancellation is rethrown so the coroutine stops. A timeout is also a
        // CancellationException, but it is treated as a failure and its text is shown.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        errorMsg.value = userText(e)
    }
    // Reached after success or after a handled failure, which re-enables Send.
    busy.value = false
}

@Composable
private fun SendButtonContent(busy: MutableState<Boolean>) {
    // Reads busy.value here, so the button content recomposes when a send starts or ends.
    ButtonContent(busy.value, tr("Send", "পাঠান"), R.drawable.ic_send)
}

@Composable
private fun WriteButtonContent() {
    // Passes false as the first argument, since this button starts no work of its own.
    ButtonContent(false, tr("Write to us", "আমাদের লিখুন"))
}

@Composable
private fun ItemsLoading() {
    LoadingRow()
}
