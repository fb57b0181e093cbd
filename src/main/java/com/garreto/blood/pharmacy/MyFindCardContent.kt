/*
 * Draws a card for one find request: the drug title, an optional needed-quantity line and a status
 * note, then one row for each pharmacy in find.have, and a stop button while the find is open. The
 * class holds no state of its own. Every line is rebuilt from find on each recomposition. The
 * three callbacks only run when a button is tapped. onCall and onReport receive the pharmacy of
 * the tapped row, and onClose takes no argument. Content is an extension on ColumnScope, so it can
 * only be called inside a column.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garreto.blood.community.timeAgo
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton

class MyFindCardContent(
    private val find: MyFind,
    private val onClose: () -> Unit,
    private val onCall: (FindShop) -> Unit,
    private val onReport: (FindShop) -> Unit
) {
    @Composable
    fun ColumnScope.Content() {
Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // The form is added only when it is not blank. A name "X" with form "" gives "X", and
            // with form "tab" it gives "X · tab".
            Text(find.drug.name + if (find.drug.form.isBlank()) "" else " · " + find.drug.form,
                fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1)
            // The quantity line is skipped when no quantity was given.
            if (find.qty != null) {
                Text(
                    MedQty.need(find.qty, find.unit),
                    modifier = Modifier.testTag("find_need"),
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Blank parts are dropped before joining, so an empty area leaves no leading
            // separator. The note then reads "<time> · <asked> · <state>".
            SmallNote(
                listOf(
                    find.area,
                    timeAgo(find.createdAt),
                    tr("asked ${find.notified} shops", num(find.notified) + "টা দোকানে জিজ্ঞেস"),
                    tr(if (find.open) "open" else "closed", if (find.open) "খোলা" else "বন্ধ")
                ).filter { it.isNotBlank() }.joinToString(" · ")
            )
            // This explains an empty list, and the wording depends on whether the find is still
            // open.
            if (find.have.isEmpty()) {
                SmallNote(
                    if (find.open) tr(
                        "No pharmacy has said yes yet. You'll get a notification.",
                        "এখনো কোনো দোকান \"আছে\" বলেনি। বললে নোটিফিকেশন পাবেন।"
                    ) else tr("No pharmacy said it has this.", "কোনো দোকান \"আছে\" বলেনি।")
                )
            }
            // A divider goes before every row, including the first one, which separates it from
            // the note above.
            find.have.forEach { s ->
                HorizontalDivider()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(s.name, fontWeight = FontWeight.SemiBold)
                        Text(
                            MedQty.reply(find, s),
                            modifier = Modifier.testTag("find_reply"),
                            color = if (s.full) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.SemiBold
                        )
                        // listOfNotNull drops the distance when km is null, which leaves only the
                        // hours text. open24 is checked before openNow, so a 24-hour shop never
                        // shows open or closed now.
                        val tail = listOfNotNull(
                            s.km?.let { Rules.formatKm(it.toDouble()) },
                            tr(
                                if (s.open24) "24 hours" else if (s.openNow) "open now" else "closed now",
                                if (s.open24) "২৪ ঘণ্টা" else if (s.openNow) "এখন খোলা" else "এখন বন্ধ"
                            )
                        ).joinToString(" · ")
                        Text(tail, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                        // The address line is left out when the address is blank.
                        if (s.address.isNotBlank()) {
                            Text(
                                s.address,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    // The actions sit in a right-aligned column, and the info column beside it
                    // takes the remaining width.
                    Column(horizontalAlignment = Alignment.End) {
                        // remember keyed on the callback and the shop keeps the same click lambda
                        // across recompositions until either of them changes.
                        Button(onClick = remember(onCall, s) { { onCall(s) } }) { Text(tr("Call", "কল")) }
                        TextButton(onClick = remember(onReport, s) { { onReport(s) } }) {
                            Text(tr("Wrong info", "ভুল তথ্য"))
                        }
                    }
                }
            }
            // Stop searching is offered only while the find is open.
            if (find.open) {
                // Adds a small gap on top of the 6 dp spacing between items.
                Spacer(Modifier.padding(top = 2.dp))
                TextButton(onClick = onClose) {
                    Text(
                        tr(
                            "Stop searching (choose what to do next)",
                            "খোঁজা বন্ধ (পরে কী করবেন বেছে নিন)"
                        )
                    )
                }
            }
        }
    }
}
