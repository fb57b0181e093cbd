/*
 * Renders a shop's closing controls from its status string and runs the close, reopen and wipe
 * actions as coroutines in the composition's scope. Each action goes through run, which sets the
 * shared busy flag, clears the shared error, wraps the ShopClosing call in catching and passes a
 * ready message to onDone on success. Closing takes two steps. First the shop's open work is
 * fetched and turned into lines, then a confirmation dialog keyed by ask lists it before
 * ShopClosing.close runs. Wiping is offered only for a closed pharmacy, and it opens the dialog
 * directly without a fetch.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.FilledTonalButton
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

// Settings card for closing a shop of the given kind: reopening when it is
// closed, nothing when it is suspended, a danger zone otherwise.
@Composable
fun ShopCloseCard(kind: String, status: String, onDone: (String) -> Unit, open: Boolean = true) {
    val scope = rememberCoroutineScope()
    // While busy is true every button is disabled, so an action cannot start twice, and the dialog
    // cannot be dismissed mid-call.
    var busy by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // Also acts as the dialog switch: null means no dialog, and errors then show inline instead of
    // inside it.
    var ask by remember { mutableStateOf<String?>(null) } // "close" | "wipe" confirm
    // Filled only by the open-work fetch just before ask becomes "close"; the wipe dialog ignores
    // it.
    var lines by remember { mutableStateOf<List<String>>(emptyList()) }
    val cs = MaterialTheme.colorScheme

    // A closed shop offers reopening.
    if (status == "closed" && open) {
        Card(
            modifier = Modifier.testTag("shop_closed"),
            colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
        ) {
            Column(
                Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                val closedNote = CT.closedNote(kind)
                NoteLine(R.drawable.ic_info, closedNote, cs.onSurface)
                FilledTonalButton(
                    modifier = Modifier.testTag("shop_reopen"),
                    enabled = !busy,
                    onClick = {
                        run(scope, { busy = it }, { err = it }, onDone, { ask = null }, CT.reopened()) { ShopClosing.reopen(kind) }
                    },
                ) { ButtonContent(busy && ask == null, CT.reopen(), R.drawable.ic_storefront) }
                // Hidden while a dialog is open so the same error does not appear twice, once here
                // and once in the dialog.
                if (ask == null) ErrorText(err)
            }
        }
    }

    // A suspended shop gets no closing controls at all.
    if (status == "suspended") return

    // Any status other than closed or suspended, for example "open", gets the close button.
    if (status != "closed") {
        // Ordinary close: load the shop's open work, then confirm with it listed.
        DangerZone(
            text = CT.close(kind),
            enabled = !busy,
            icon = R.drawable.ic_close,
            onClick = {
                scope.launch {
                    busy = true
                    err = null
                    // If the fetch fails, ask stays null, so the error shows under the danger zone
                    // rather than in a dialog.
                    catching { ShopClosing.openWork(kind) }
                        .onSuccess { work ->
                            lines = CT.openLines(kind, work)
                            ask = "close"
                        }
                        .onFailure { err = userText(it) }
                    busy = false
                }
            },
        )
        if (ask == null) ErrorText(err)
    } else if (kind == "pharmacy") {
        // A closed pharmacy can still be wiped.
        DangerZone(
            text = CT.wipe(),
            enabled = !busy,
            testTag = "shop_wipe",
            onClick = { err = null; ask = "wipe" },
        )
    }

    ask?.let { what ->
        val closing = what == "close"
        AlertDialog(
            onDismissRequest = { if (!busy) ask = null },
            title = { Text(if (closing) CT.closeTitle(kind) else CT.wipeTitle()) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(if (closing) CT.closeText(kind) else CT.wipeText())
                    // The bullet list appears only when closing; an empty list leaves just the
                    // explanatory text.
                    if (closing) Column(modifier = Modifier.testTag("shop_close_open"), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        lines.forEach { Text("\u2022 $it", style = MaterialTheme.typography.bodyMedium) }
                    }
                    ErrorText(err)
                }
            },
            confirmButton = {
                TextButton(
                    modifier = Modifier.testTag("shop_close_go"),
                    enabled = !busy,
                    colors = ButtonDefaults.textButtonColors(contentColor = cs.error),
                    onClick = {
                        run(scope, { busy = it }, { err = it }, onDone, { ask = null }, if (closing) CT.closedDone() else CT.wiped()) {
                            // Close and wipe share this dialog; closing, read from ask, picks both
                            // the call that runs and the message passed to onDone.
                            if (closing) ShopClosing.close(kind) else ShopClosing.wipe()
                        }
                    },
                ) { ButtonContent(busy, if (closing) CT.closeGo() else CT.wipe()) }
            },
            dismissButton = { TextButton(onClick = { ask = null }, enabled = !busy) { Text(com.garreto.blood.core.cancelVerb()) } },
        )
    }
}

/**
 * On success it closes the dialog before handing msg to onDone. On failure it stores the
 * user-facing text and leaves the dialog open, so the error shows inside it.
 */
private fun run(scope: kotlinx.coroutines.CoroutineScope, setBusy: (Boolean) -> Unit, setErr: (String?) -> Unit,
                onDone: (String) -> Unit, closeAsk: () -> Unit, msg: String, block: suspend () -> Unit) {
    scope.launch {
        setBusy(true); setErr(null)
        catching { block() }
            .onSuccess { closeAsk(); onDone(msg) }
            .onFailure { setErr(userText(it)) }
        setBusy(false)
    }
}

// Like runCatching, but lets coroutine cancellation through; a timeout still counts as a failure.
private inline fun <T> catching(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: Throwable) {
        // Ordinary cancellation, such as the scope ending when the card leaves composition, must
        // propagate so the coroutine stops. A withTimeout expiry is turned into a failure the user
        // sees instead.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
