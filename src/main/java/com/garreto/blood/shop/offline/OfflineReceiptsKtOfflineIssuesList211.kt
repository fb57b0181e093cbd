package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.invoice.InvoiceText
import kotlinx.coroutines.launch

/** The offline sync/invoice issues screen. */
@Composable
fun OfflineIssuesList(store: OfflineStore, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Incrementing this counter is the only trigger for reloading the issues.
    var reload by remember { mutableIntStateOf(0) }
    var issues by remember { mutableStateOf<List<OffIssue>>(emptyList()) }
    // Keyed on reload, so each increment restarts this effect and re-reads listIssues.
    LaunchedEffect(reload) { issues = store.listIssues() }
    OfflineScreen(
        title = Offline.t("Invoice/sync issues", "ইনভয়েস/সিঙ্ক সমস্যা"),
        onDone = onDone,
    ) {
        // An empty list shows the same text before the first load completes and when there are no
        // issues.
        if (issues.isEmpty()) {
            Text(
                Offline.t("Syncing…", "সিংক হচ্ছে…"),
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.padding(8.dp),
            )
        } else {
            issues.forEach { issue ->
                OfflineCard(modifier = Modifier.padding(2.dp)) {
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        Text(
                            text = issue.summary.ifBlank {
                                "${OfflineText.opName(issue.type)} ${issue.no}"
                            },
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Held takes priority over rejected for the prefix, so a held issue that
                        // was also rejected gets the held label but still the rejection message. A
                        // rejected issue shows its message, or its code if the message is blank.
                        // Otherwise the warnings are joined with " · ", or the single code when
                        // there are none.
                        Text(
                            text = (if (issue.held) OfflineText.held() + ": " else if (issue.rejected) tr("Not accepted: ", "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0 \u09a8\u09c7\u09af\u09bc\u09a8\u09bf: ") else tr("Marked: ", "দাগ: ")) + if (issue.rejected) {
                                issue.message.ifBlank { OfflineText.errorCode(issue.code) }
                            } else {
                                issue.warns.ifEmpty { listOf(issue.code) }
                                    .joinToString(" · ") { OfflineText.errorCode(it) }
                            },
                            style = MaterialTheme.typography.bodySmall,
                        )
                        Text(
                            text = InvoiceText.dateTime(issue.at, isBangla()),
                            style = MaterialTheme.typography.labelSmall,
                        )
                        // On a desk, only the owner signer may dismiss an issue.
                        val canAck = !Offline.isDesk() ||
                            Offline.deskSigner()?.owner == true
                        if (canAck) {
                        TextButton(
                            onClick = {
                                scope.launch {
                                    // Only an OfflineEngine acknowledges. With any other store the
                                    // tap only reloads, and the issue stays listed.
                                    if (store is OfflineEngine) store.ackIssue(issue.opId)
                                    // Runs after ackIssue returns, so the reload sees the
                                    // dismissal.
                                    reload += 1
                                }
                            },
                            modifier = Modifier.testTag("offline_issue_ok"),
                            content = {
                                Text(
                                    Offline.t("OK — dismiss it", "ঠিক আছে — এটা সরিয়ে দিন"),
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            },
                        )
                        }
                    }
                }
            }
            // Shown only while issues are listed.
            TextButton(
                onClick = { reload += 1 },
                modifier = Modifier.testTag("offline_issue_reload"),
                content = { Text(Offline.t("Refresh", "আবার দেখুন")) },
            )
        }
    }
}
