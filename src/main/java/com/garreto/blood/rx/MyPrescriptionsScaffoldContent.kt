/*
 * Renders the prescription list screen from mutable states that its creator owns and passes in.
 * invoke builds one row-building lambda that reads the who, tab, list and message states. It
 * filters prescriptions by patient name and tab, sorts them newest first, and then shows a
 * loading, empty-tab, list or empty state. With a DetailPaneHost, the rows fill the list side of
 * SplitPanes, and the newest matching prescription is opened automatically through
 * loadPrescriptionAndOpen, which writes openState. Without a host, the rows fill a single
 * LazyColumn, and tapping a row sets openState to that prescription.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.DetailPaneHost
import com.garreto.blood.core.ui.SplitPanes
import kotlinx.coroutines.CoroutineScope

/** Scaffold content of [MyPrescriptionsBody]: split panes when a detail host is present, otherwise a single list. */
internal class MyPrescriptionsScaffoldContent(
    val onBack: () -> Unit,
    val ownMode: Boolean,
    val scope: CoroutineScope,
    val tabState: MutableState<RxTab>,
    val host: DetailPaneHost?,
    val errorMsgState: MutableState<String?>,
    val infoMsgState: MutableState<String?>,
    val listState: MutableState<List<Rx>?>,
    val claimingState: MutableState<String?>,
    val photoHighlightState: MutableState<String?>,
    val reloadState: MutableIntState,
    val photoReloadState: MutableIntState,
    val snack: SnackbarHostState,
    val whoState: MutableState<String?>,
    val openState: MutableState<Rx?>
) {
    @Composable
    operator fun invoke(inner: PaddingValues) {
        val host = this.host
        // The lambda is rebuilt only when one of these five keys changes. State values such as the
        // list and the messages are read inside the lambda body each time the lazy list runs it,
        // so they are not captured when the lambda is built.
        val rows: LazyListScope.() -> Unit = remember<LazyListScope.() -> Unit>(onBack, ownMode, scope, tabState, host) {
            {
                item {
                    // The header is always the first item, so the error and info messages stay
                    // visible in every branch below.
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(
                            text       = whoState.value ?: tr("My prescription", "আমার ওষুধ"),
                            style      = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold
                        )
                        // Inline error + info area
                        errorMsgState.value?.let {
                            Text(it, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.error)
                        }
                        infoMsgState.value?.let {
                            Text(it, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
                val who = whoState.value
                val tab = tabState.value
                val all = listState.value
                // A null who keeps every patient. Otherwise only the stored name is trimmed before
                // an exact comparison, so " Ana " matches who "Ana", but "ana" does not.
                val forWho = all?.filter { who == null || it.patientName.trim() == who }
                // shown is null only while the list itself is null, and that null is what the
                // loading check below relies on.
                val shown = forWho
                    ?.filter { RxStateText.inTab(it, tab) }
                    ?.sortedByDescending { it.createdAt }

                // Nothing loaded yet and no error: still loading.
                if (shown == null && errorMsgState.value == null) {
                    item {
                        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }
                    }
                } else if (!all.isNullOrEmpty() && shown.isNullOrEmpty()) {
                    // Prescriptions exist, but the selected tab filters every one out.
                    val matching = forWho.orEmpty()
                    // Here matching is empty when the who filter removed everything, not the tab.
                    // For example, three prescriptions that all belong to other patients, with who
                    // "Ana", give "No prescriptions." rather than the hint to try another tab.
                    item {
                        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                            Text(
                                when {
                                    matching.isEmpty() -> tr("No prescriptions.", "কোনো ব্যবস্থাপত্র নেই।")
                                    else               -> tr(
                                        "No matching prescriptions in this tab — try another tab.",
                                        "এই ট্যাবে মিলে এমন কোনো ব্যবস্থাপত্র নেই — অন্য ট্যাব দেখুন।"
                                    )
                                },
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                } else if (!shown.isNullOrEmpty()) {
                    // Keys come from ids so that rows keep their identity when the sort order
                    // changes; LazyColumn rejects duplicate keys, so ids must be unique within
                    // shown.
                    items(shown, key = { it.id }) { rx ->
                        Text(
                            rx.patientName,
                            modifier = Modifier.fillMaxWidth().clickable { openState.value = rx },
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                } else {
                    // This branch is reached when the loaded list is empty, or when the list is
                    // still null but an error is set; the error text then appears in the header
                    // above.
                    item {
                        Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                            Text(
                                tr("No prescriptions.", "কোনো ব্যবস্থাপত্র নেই।"),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                }
            }
        }
        if (host != null) {
            /** Desktop: paned list + live detail (no full-screen takeover). */
            val who = whoState.value
            val tab = tabState.value
            // This uses the same who and tab filter as the rows. maxByOrNull returns the first
            // element among ties, and the stable descending sort also puts that element first, so
            // latestId is the top row. It is null when nothing matches.
            val latestId = listState.value
                ?.filter { (who == null || it.patientName.trim() == who) && RxStateText.inTab(it, tab) }
                ?.maxByOrNull { it.createdAt }
                ?.id
            // The effect restarts only when latestId changes, so a new list with the same newest
            // entry does not reopen it. Because the id was taken from listState,
            // loadPrescriptionAndOpen normally finds it locally and makes no request.
            LaunchedEffect(latestId) {
                if (latestId != null) loadPrescriptionAndOpen(listState.value, latestId) { openState.value = it }
            }
            Box(Modifier.fillMaxSize().padding(inner), contentAlignment = Alignment.TopStart) {
                // The detail pane is an empty Box; the opened prescription is published only
                // through openState.
                SplitPanes(
                    list = {
                        LazyColumn(
                            contentPadding = PaddingValues(16.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            content = rows
                        )
                    },
                    detail = { Box(Modifier.fillMaxSize()) }
                )
            }
        } else LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            content = rows
        )
    }
}
