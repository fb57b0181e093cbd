/*
 * Shows one offline sync issue as a padded column with a title, a status line, a timestamp and,
 * when allowed, a dismiss button. Dismissing runs in the caller's coroutine scope: it acknowledges
 * the issue by its opId when the store is an OfflineEngine, then bumps the shared refresh counter
 * so the caller can react.
 */
package com.garreto.blood.shop.offline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** One sync problem: what it was, why it was marked or refused, when, and the dismiss button. */
@Composable
internal fun OfflineIssueContent(issue: OffIssue, scope: CoroutineScope, store: OfflineStore, refresh: MutableIntState) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // A blank summary falls back to the operation name plus the issue number.
        Text(
            text = issue.summary.ifBlank {
                "${OfflineText.opName(issue.type)} ${issue.no}"
            },
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The prefix checks held before rejected, so an issue that is both gets the held prefix
        // but the rejected body.
        Text(
            text = (if (issue.held) OfflineText.held() + ": " else if (issue.rejected) tr("Not accepted: ", "\u09b8\u09be\u09b0\u09cd\u09ad\u09be\u09b0 \u09a8\u09c7\u09af\u09bc\u09a8\u09bf: ") else tr("Marked: ", "দাগ: ")) + if (issue.rejected) {
                // A rejected issue shows its own message, or the error-code text when that message
                // is blank.
                issue.message.ifBlank { OfflineText.errorCode(issue.code) }
            } else {
                // Otherwise each warning becomes error-code text joined by " · ", so warns ["A",
                // "B"] gives "errorCode(A) · errorCode(B)"; with no warnings the single code is
                // shown.
                issue.warns.ifEmpty { listOf(issue.code) }
                    .joinToString(" · ") { OfflineText.errorCode(it) }
            },
            style = MaterialTheme.typography.bodySmall,
        )
        // The timestamp format follows the current isBangla() setting.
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
                    // Any other store type acknowledges nothing, yet the counter below still
                    // increases.
                    if (store is OfflineEngine) store.ackIssue(issue.opId)
                    // Runs after ackIssue in the same coroutine, so it comes only once the
                    // acknowledgement call has returned.
                    refresh.intValue += 1
                }
            },
            modifier = Modifier.testTag("offline_issue_ok"),
            content = {
                Text(
                    tr("OK — dismiss it", "ঠিক আছে — এটা সরিয়ে দিন"),
                    style = MaterialTheme.typography.labelMedium,
                )
            },
        )
        }
    }
}
