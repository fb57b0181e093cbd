/*
 * Compose UI for call safety: a confirm dialog for blocking a peer, a row that opens a dialog
 * listing blocked peers, a dialog for reporting a call, and a settings row for full-screen
 * ringing. Each dialog keeps its own busy, error and input values in remembered mutable states. It
 * runs network work in a scope from rememberCoroutineScope, so leaving the composition cancels
 * that work. The same state holders are handed to helper composables that build the buttons and
 * the dialog content. The full-screen row reads the platform setting once, then reads it again on
 * every resume.
 */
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
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.tr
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
    // The scope belongs to this dialog's composition, so a block still in flight is cancelled if
    // the dialog leaves the screen.
    val scope = rememberCoroutineScope()
    // The busy flag is checked both in onDismissRequest and on the No button, so neither can close
    // the dialog while busy is true; the flag itself goes to the confirm-button helper.
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // For a blank name such as "  ", ifBlank gives "this person", and the Bengali title likewise
    // switches to a generic phrase instead of attaching the possessive suffix to the name.
    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = {
            val english = "Stop contact with ${peerName.ifBlank { "this person" }}?"
            Text(tr(english, (if (peerName.isBlank()) "এই মানুষের" else "$peerName-এর") + " সাথে যোগাযোগ বন্ধ করবেন?"))
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(CallBlockText.question())
                ErrorText(error.value)
            }
        },
        confirmButton = callBlockConfirmButton(peerUid, peerKey, scope, onDone, busy, error),
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("No", "না")) }
        },
    )
}

/** Entry row that opens the blocked list. */
@Composable
fun CallBlocksRow() {
    // Lives in the row, not the dialog, so closing the dialog only resets this flag.
    val showList = remember { mutableStateOf(false) }

    ListItem(
        headlineContent = { Text(CallBlockText.list()) },
        supportingContent = { Text(CallBlockText.listSub()) },
        leadingContent = { Icon(Icons.Filled.Lock, contentDescription = null) },
        trailingContent = {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
        },
        modifier = Modifier
            .clickable { showList.value = true }
            .testTag("calls_blocked_list"),
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )

    // The dialog is in the composition only while the flag is true, so each opening starts with
    // fresh state and loads the list again.
    if (showList.value) {
        CallBlocksDialog(onDismiss = { showList.value = false })
    }
}

@Composable
private fun CallBlocksDialog(onDismiss: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Null means not loaded yet, which differs from an empty list of blocked peers.
    val blocks = remember { mutableStateOf<List<CallBlocked>?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    // The uid whose unblock is in flight, if any.
    val unblocking = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, the load runs once per time the dialog enters the composition, not on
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

    // Dismissing is never gated here, even while an unblock is in flight; the content helper
    // returns a composable lambda that the text slot invokes.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(CallBlockText.list()) },
        text = { CallBlocksDialogContent(error, blocks, scope, unblocking)() },
        confirmButton = { TextButton(onClick = onDismiss) { Text(tr("OK", "ঠিক আছে")) } },
        dismissButton = null,
    )
}

/**
 * Call-report dialog: pick a reason, add an optional note, then submit.
 * On success, [onDone] fires.
 */
@Composable
fun CallReportDialog(
    callId: String,
    onDismiss: () -> Unit,
    onDone: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Null until the user picks a reason.
    val reason = remember { mutableStateOf<String?>(null) }
    // The note is optional, so it starts as an empty string rather than null.
    val note = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = { if (!busy.value) onDismiss() },
        title = { Text(tr("Report this call", "কলটি রিপোর্ট করুন")) },
        text = { CallReportFields(reason, note, error) },
        confirmButton = { CallReportSendButton(scope, callId, onDone, busy, reason, error, note) },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !busy.value) { Text(tr("Cancel", "বাতিল")) }
        },
    )
}

/** Settings row: whether a ringing call may take the full screen; a tap opens the system switch. */
@Composable
fun CallsFullScreenRow() {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // remember keeps this first read; without the observer below it would stay stale after the
    // user changes the system setting.
    val allowed = remember { mutableStateOf(CallNotifications.canFullScreen(context)) }
    // Read again on return from the system settings.
    DisposableEffect(owner) {
        // Only ON_RESUME is handled, which covers returning from the settings screen.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) allowed.value = CallNotifications.canFullScreen(context)
        }
        owner.lifecycle.addObserver(observer)
        // The last expression of a DisposableEffect block must be its dispose result; this call
        // supplies it with the owner and observer, and keying on owner restarts the effect when
        // the owner changes.
        CallsFullScreenRowDisposable(owner, observer)
    }
    // A tap only opens the system screen; the On or Off label changes on the next resume, not at
    // the moment of the tap.
    ListItem(
        headlineContent = { Text(tr("Show calls on the full screen", "কল এলে পুরো স্ক্রিনে দেখান")) },
        supportingContent = {
            Text(if (allowed.value) tr("On", "চালু") else tr("Off — tap to allow", "বন্ধ — চালু করতে চাপুন"))
        },
        modifier = Modifier
            .clickable { CallNotifications.openFullScreenSettings(context) }
            .testTag("calls_full_screen"),
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}
