/*
 * Shows the signed-in user's call history as a paged list, with a menu on each row to block or
 * report the other party. CallHistoryScreen loads the first page in a LaunchedEffect keyed on a
 * reload counter and keeps the list and the older-page cursor in remembered state. Tapping the
 * older-calls button appends further pages. The refresh icon bumps the counter, which restarts the
 * effect, and that same counter acts as a generation token so that a page fetched before a refresh
 * is thrown away. CallRow draws each entry and holds its own menu, dialog and note state.
 */
package com.garreto.blood.calls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.chat.ChatCtx
import com.garreto.blood.chat.openChat
import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingBox
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/** The signed-in user's call history, paged with an older-calls cursor. The row overflow lets the user
 *  block or report the other party. */
@Composable
fun CallHistoryScreen(onBack: () -> Unit) {
    // When the flag is off, the placeholder screen is shown and none of the state below is
    // created.
    if (!rememberFeatureOn("calls_audio")) {
        ComingSoonScreen(onBack)
        return
    }
    val scope = rememberCoroutineScope()
    // A null value means the first page has not arrived yet, which is different from an empty
    // history.
    val items = remember { mutableStateOf<List<CallHistoryItem>?>(null) }
    val errorMsg = remember { mutableStateOf<String?>(null) }
    // Incrementing this restarts the effect below. The load-more handler also reads it to tell
    // whether a refresh happened while its request was in flight.
    val reload = remember { mutableIntStateOf(0) }
    // A null cursor means there are no older calls, so the older-calls button is left out of the
    // list.
    val next = remember { mutableStateOf<Long?>(null) }
    // Disables the older-calls button while a page is loading, so that repeated taps cannot start
    // overlapping requests.
    val loadingMore = remember { mutableStateOf(false) }

    // When the key changes, the previous run is cancelled and a new one begins.
    LaunchedEffect(reload.intValue) {
        // Only the error is cleared. The old list stays on screen until the refreshed page
        // replaces it.
        errorMsg.value = null
        // Timeouts are reported as errors; any other cancellation propagates.
        val result = try {
            // The call with no cursor returns the newest page, destructured below as the page and
            // the cursor for the next older page.
            Result.success(CallsApi.history())
        } catch (t: Throwable) {
            // kotlinx.coroutines' CancellationException is an alias of this java.util.concurrent
            // type, so this check matches coroutine cancellation. TimeoutCancellationException is
            // a subclass and is excluded explicitly.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        // Replaces the whole list, which drops any older pages appended before the refresh.
        result.onSuccess { (page, cursor) ->
            items.value = page
            next.value = cursor
        }
        // On failure the previous list and cursor are left as they were.
        result.exceptionOrNull()?.let { errorMsg.value = userText(it) }
    }

    Scaffold(topBar = {
        BackTopBar(tr("Calls", "কল"), onBack) {
            IconButton(onClick = { reload.intValue++ }) { Icon(Icons.Outlined.Refresh, null) }
        }
    }) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).testTag("call_history"),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item { SmallNote(tr("Recent call attempts between you and other donors.", "আপনার ও অন্য ডোনারদের মধ্যে সাম্প্রতিক কল চেষ্টা।")) }
            item { ErrorText(errorMsg.value) }
            val list = items.value
            when {
                // If the first load failed, the list is still null and only the error is shown,
                // with no spinner.
                list == null -> if (errorMsg.value == null) item { LoadingBox() }
                list.isEmpty() -> item { SmallNote(tr("No calls yet.", "এখনও কোনো কল নেই।")) }
                else -> {
                    // LazyColumn requires unique keys, which is why the load-more merge removes
                    // repeated callIds before storing the list.
                    items(list, key = { it.callId }) { item -> CallRow(item) }
                    if (next.value != null) {
                        item {
                            TextButton(
                                onClick = {
                                    val cursor = next.value ?: return@TextButton
                                    val gen = reload.intValue
                                    scope.launch {
                                        // The handler runs in the screen's scope rather than the
                                        // effect's, so a refresh does not cancel it. The
                                        // generation check below handles that case instead.
                                        loadingMore.value = true
                                        val result = try {
                                            // Requests the page older than the cursor that was
                                            // current when the button was tapped.
                                            Result.success(CallsApi.history(cursor))
                                        } catch (t: Throwable) {
                                            if (t is CancellationException && t !is TimeoutCancellationException) throw t
                                            Result.failure(t)
                                        }
                                        // Example: a tap at generation 2 is followed by a refresh
                                        // that moves the counter to 3. The result still arrives,
                                        // but it is discarded, so the stale list captured at tap
                                        // time is not written back.
                                        result.onSuccess { (page, older) ->
                                            if (reload.intValue != gen) return@onSuccess
                                            // Keeps the first copy of a call that shows up on both pages.
                                            items.value = (list + page).distinctBy { it.callId }
                                            // If the new cursor is null, the button disappears on
                                            // the next recomposition.
                                            next.value = older
                                        }
                                        // Errors are not checked against the generation. The
                                        // cursor is left unchanged, so the user can tap again to
                                        // retry.
                                        result.exceptionOrNull()?.let { errorMsg.value = userText(it) }
                                        // Reached after both success and failure, which re-enables
                                        // the button.
                                        loadingMore.value = false
                                    }
                                },
                                enabled = !loadingMore.value,
                                modifier = Modifier.fillMaxWidth(),
                            ) { ButtonContent(loadingMore.value, tr("Older calls", "আরও আগের কল")) }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one call as a card with the icon, the peer's name, a meta line, an overflow menu and
 * contact actions. Because the list is keyed by callId, the remembered flags below stay with this
 * call.
 */
@Composable
private fun CallRow(item: CallHistoryItem) {
    val scheme = MaterialTheme.colorScheme
    var menu by remember { mutableStateOf(false) }
    var blocking by remember { mutableStateOf(false) }
    var reporting by remember { mutableStateOf(false) }
    // Confirmation text shown under the row after a block or report completes. It lives only as
    // long as this row stays composed.
    var note by remember { mutableStateOf<String?>(null) }

    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = scheme.surfaceContainerLow),
    ) {
        Column(Modifier.padding(start = 14.dp, top = 10.dp, end = 8.dp, bottom = 6.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Missed calls are tinted with the error colour, both here and on the name.
                AppIcon(CallHistoryText.icon(item), null, Modifier.size(22.dp), if (item.missed) scheme.error else scheme.primary)
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    // A blank name falls back to the deleted-account label.
                    Text(
                        item.peer.name.ifBlank { tr("Deleted account", "মুছে ফেলা অ্যাকাউন্ট") },
                        style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold,
                        color = if (item.missed) scheme.error else scheme.onSurface,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                    // Blank parts are dropped before joining, so no separators are left dangling.
                    // For example, the parts "A", "" and "C" become "A · C".
                    val meta = listOf(CallHistoryText.kind(item), CallHistoryText.stateText(item), timeAgo(item.startedAt))
                        .filter { it.isNotBlank() }.joinToString(" · ")
                    Text(meta, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                }
                // The Box anchors the dropdown menu to the overflow button.
                Box {
                    IconButton(onClick = { menu = true }, modifier = Modifier.testTag("call_row_menu")) {
                        Icon(Icons.Outlined.MoreVert, null)
                    }
                    DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                        DropdownMenuItem(
                            text = { Text(tr("Block from calling", "কল করা বন্ধ")) },
                            onClick = { menu = false; blocking = true },
                        )
                        DropdownMenuItem(
                            text = { Text(tr("Report", "রিপোর্ট")) },
                            onClick = { menu = false; reporting = true },
                        )
                    }
                }
            }
            note?.let { SmallNote(it) }
            val bid = item.refId
            // Contact actions appear only when the context is one of CallCtx.ALL and the reference
            // id is not blank.
            if (item.ctx in CallCtx.ALL && bid.isNotBlank()) {
                // A blank peer uid is passed as null. The chat action is given only when the
                // context is also in ChatCtx.ALL.
                ContactActions(
                    item.ctx, bid, item.peer.uid.ifBlank { null }, item.peer.name,
                    style = ContactStyle.ICONS, modifier = Modifier.align(Alignment.End),
                    onChat = if (item.ctx in ChatCtx.ALL) {
                        { openChat(item.ctx, bid, item.peer.uid.ifBlank { null }) }
                    } else null,
                )
            }
        }
    }

    // Dialogs are placed outside the card and are driven by the flags. On completion, a dialog
    // closes itself and sets the note shown in the row.
    if (blocking) {
        CallBlockDialog(
            item.peer.uid, item.peer.name, item.callId,
            onDismiss = { blocking = false },
            onDone = { blocking = false; note = CallBlockText.done() },
        )
    }
    // Reports are filed against the call id alone, not the peer's uid.
    if (reporting) {
        CallReportDialog(
            item.callId,
            onDismiss = { reporting = false },
            onDone = { reporting = false; note = tr("Reported", "রিপোর্ট পাঠানো হয়েছে") },
        )
    }
}
