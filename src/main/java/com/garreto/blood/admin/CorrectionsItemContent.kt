/*
 * Renders one correction request from a shared list as a card inside a lazy list, showing the
 * name, the current and requested dates, an optional reason and two action buttons. Both buttons
 * report through onResolve with the request id, true to approve and false to reject. busyId is
 * shared by all cards: while it is set, every card's buttons are disabled, and only the card with
 * that id shows the busy state.
 */
package com.garreto.blood.admin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.account.CorrectionRequest
import com.garreto.blood.core.tr
import com.garreto.blood.core.Rules
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.SmallAction

/** Correction request card: the user's current vs wanted date + a reason, with Approve / Reject. */
internal class CorrectionsItemContent(
    private val items: List<CorrectionRequest>,
    private val onResolve: (String, Boolean) -> Unit,
    private val busyId: String?,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // index must fall within items; the lazy list that calls this supplies it.
        val r = items[index]
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A blank name shows "-" so the title line is never empty.
                Text(r.name.ifBlank { "-" }, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
                // A null currentMillis shows "-"; otherwise Rules.formatDate renders it.
                IconLine(R.drawable.ic_history, "${tr("Now: ", "এখন: ")}${r.currentMillis?.let { Rules.formatDate(it) } ?: "-"}")
                // A null requestedMillis is shown as "Never donated" rather than "-", since it
                // means the user wants no donation date.
                IconLine(R.drawable.ic_edit_note,
                    "${tr("Wants: ", "চাইছেন: ")}${r.requestedMillis?.let { Rules.formatDate(it) } ?: tr("Never donated", "কখনো দেননি")}")
                // The reason is left out entirely when blank, so no empty text row takes up
                // spacing.
                if (r.reason.isNotBlank()) Text(r.reason, style = MaterialTheme.typography.bodyMedium)
                Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Once any id is set, enabled is false on every card, which blocks a second
                    // resolve while one is pending. Only the matching card is marked busy: with
                    // busyId "a1", card a1 shows a busy Approve and the others are just disabled.
                    SmallAction(tr("Approve", "অনুমোদন"), R.drawable.ic_check_circle, onClick = { onResolve(r.id, true) },
                        primary = true, enabled = busyId == null, busy = busyId == r.id)
                    // Reject has no icon and no busy indicator, only the shared enabled check.
                    SmallAction(tr("Reject", "বাতিল"), null, onClick = { onResolve(r.id, false) }, enabled = busyId == null)
                }
            }
        }
    }
}
