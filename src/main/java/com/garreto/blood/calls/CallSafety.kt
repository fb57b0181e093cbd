package com.garreto.blood.calls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * The confirm dialog for blocking a call peer. Confirm calls [CallsApi.block];
 * [onDone] runs once the block went through. Dismissing is ignored while busy.
 */
@Composable
fun CallBlockDialog(
    peerUid: String,
    peerName: String,
    peerKey: String?,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = {
            val english = "Stop contact with ${peerName.ifBlank { "this person" }}?"
            Text(
                (if (peerName.isBlank()) "এই মানুষের" else "$peerName-এর") +
                    " সাথে যোগাযোগ বন্ধ করবেন?" + english
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // ErrorText sits under the question, so a failed block keeps the dialog open with
                // its cause shown.
                Text(CallBlockText.question())
                ErrorText(error.value)
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy.value,
                onClick = {
                    busy.value = true
                    error.value = null
                    scope.launch {
                        try {
                            CallsApi.block(
                                BlockRequest(blocked_uid = peerUid, peer_key = peerKey)
                            )
                            // busy is deliberately left true on success, so the dialog stays
                            // locked until the caller of onDone removes it.
                            onDone()
                        } catch (e: Throwable) {
                            error.value = e.userText()
                            // On failure, busy is cleared so the user can retry or dismiss, with
                            // the error still shown.
                            busy.value = false
                        }
                    }
                },
            ) { Text(if (busy.value) "বন্ধ করা হচ্ছে…" else "হ্যাঁ, বন্ধ করুন") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy.value) { Text("না") }
        },
    )
}

/** Entry row that opens the blocked list. */
@Composable
fun CallBlocksRow() {
    val showList = remember { mutableStateOf(false) }

    ListItem(
        headlineContent = { Text("বন্ধ তালিকা") },
        supportingContent = { Text("যাদের কল করা যাবে না") },
        leadingContent = { Icon(Icons.Filled.Lock, contentDescription = null) },
        trailingContent = {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
        },
        modifier = Modifier
            .clickable { showList.value = true }
            .testTag("calls_blocked_list"),
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )

    // The dialog is composed only while showList is true. Dismissing drops its remembered state,
    // so each opening loads the list afresh.
    if (showList.value) {
        CallBlocksDialog(onDismiss = { showList.value = false })
    }
}

@Composable
private fun CallBlocksDialog(onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // null means the list has not arrived yet; an empty list means nothing is blocked.
    val blocks = remember { mutableStateOf<List<CallBlocked>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // The uid whose unblock is in flight, if any.
    val unblocking = remember { mutableStateOf<String?>(null) }

    // The Unit key runs the load once per time the dialog enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            blocks.value = CallsApi.blocks()
        } catch (t: Throwable) {
            // Timeouts are reported like any other failure; real cancellation propagates.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            error.value = t.userText()
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("যাদের কল করা যাবে না") },
        text = {
            Column {
                val items = blocks.value
                when {
                    // An error from either the load or an unblock is shown in place of the list,
                    // even when a list was already loaded.
                    error.value != null -> ErrorText(error.value)
                    // Reached only while nothing has loaded and no error is set.
                    items == null -> Text("লোড হচ্ছে…")
                    items.isEmpty() -> Text(CallBlockText.EMPTY_LIST)
                    else -> {
                        items.forEach { row ->
                            ListItem(
                                headlineContent = {
                                    Text(row.peer_name.ifBlank { "একজন মানুষ" })
                                },
                                supportingContent = { Text(CallBlockText.since(row.blocked_at)) },
                                trailingContent = {
                                    TextButton(
                                        enabled = unblocking.value == null,
                                        onClick = {
                                            unblocking.value = row.blocked_uid
                                            error.value = null
                                            scope.launch {
                                                try {
                                                    CallsApi.unblock(row.blocked_uid)
                                                    // The row is dropped locally instead of refetching.
                                                    // The filter runs on the current value, so a row
                                                    // removed by another unblock meanwhile stays
                                                    // removed.
                                                    blocks.value = blocks.value
                                                        ?.filterNot { it.blocked_uid == row.blocked_uid }
                                                } catch (t: Throwable) {
                                                    error.value = t.userText()
                                                }
                                                // This runs after both success and failure, so every
                                                // row's button is enabled again. While it is
                                                // non-null, all unblock buttons are disabled, so
                                                // only one unblock runs at a time.
                                                unblocking.value = null
                                            }
                                        },
                                    ) { Text("খুলে দিন") }
                                },
                                tonalElevation = 0.dp,
                                shadowElevation = 0.dp,
                                colors = ListItemDefaults.colors(
                                    containerColor = Color.Transparent
                                ),
                            )
                        }
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("ঠিক আছে") } },
        dismissButton = null,
    )
}

/**
 * Call-report dialog: pick a reason (or write a free-text one), then submit.
 * Free-text must be non-blank to submit. On success, [onDone] fires.
 */
@Composable
fun CallReportDialog(
    callId: String,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val reason = remember { mutableStateOf<String?>(null) }
    val freeReason = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // The dialog properties are rebuilt on each recomposition, so the outside-tap rule follows the
    // current selection and text.
    AlertDialog(
        // An outside tap dismisses only while nothing is selected or typed.
        properties = DialogProperties(
            dismissOnClickOutside = reason.value == null && freeReason.value.isBlank(),
        ),
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = { Text("কল প্রতিবেদন") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("প্রতিবেদনের কারণ:", style = MaterialTheme.typography.bodyMedium)
                // The fixed reasons.
                listOf(
                    CallReportText.REASON_SPAM,
                    CallReportText.REASON_ABUSE,
                    CallReportText.REASON_SCAM,
                ).forEach { r ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(
                            selected = reason.value == r,
                            onClick = { reason.value = r },
                        )
                        // The label string is also the value stored in reason, so it must match
                        // what CallReportText.reason expects.
                        Text(r)
                    }
                }
                // The "অন্যান্য" row carries its own write-in field; choosing it sets
                // the reason to the typed text on submit.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(
                        selected = reason.value == CallReportText.REASON_OTHER,
                        onClick = { reason.value = CallReportText.REASON_OTHER },
                    )
                    // Typing selects the write-in row, so the text is never left out of the
                    // submitted reason.
                    OutlinedTextField(
                        value = freeReason.value,
                        onValueChange = {
                            freeReason.value = it
                            reason.value = CallReportText.REASON_OTHER
                        },
                        label = { Text(CallReportText.REASON_OTHER) },
                        singleLine = true,
                        modifier = Modifier.padding(start = 4.dp),
                    )
                }
                ErrorText(error.value)
            }
        },
        confirmButton = {
            TextButton(
                enabled = !busy.value,
                onClick = {
                    val finalReason = CallReportText.reason(reason.value, freeReason.value)
                        ?: return@TextButton // blank free-text keeps the button a no-op
                    busy.value = true
                    error.value = null
                    scope.launch {
                        try {
                            CallsApi.report(
                                callId,
                                ReportRequest(
                                    reason = finalReason,
                                    client_id = newClientId(),
                                ),
                            )
                            // As in the block dialog, busy stays true after success; only a
                            // failure unlocks the buttons.
                            onDone()
                        } catch (t: Throwable) {
                            error.value = t.userText()
                            // Clearing busy re-enables submit and makes outside taps and the
                            // cancel button work again.
                            busy.value = false
                        }
                    }
                },
            ) {
                Text(if (busy.value) "জমা হচ্ছে…" else "জমা দিন")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy.value) { Text("বাতিল") }
        },
    )
}
