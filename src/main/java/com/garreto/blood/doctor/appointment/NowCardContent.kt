/*
 * Lays out the current chamber card in one of two shapes picked by wide, using only constructor
 * values. Clicks leave through onRow for the current row and through onOp via QueueMenu. The
 * caller supplies the primary action as main; this class only places it and passes it a Modifier.
 * With now null, both shapes still show the label, pause tag, menu and action.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.work.pauseColors

/* The current chamber card: its [main] slot is the one primary action
 * (Start / Call next). Wide collapses to ONE row — the serial, the name,
 * status, the action and the overflow; phone stacks the header over the action. */
internal class NowCardContent(
    private val wide: Boolean,
    private val now: QueueRow?,
    private val cs: ColorScheme,
    private val onRow: (QueueRow) -> Unit,
    private val q: QueueState,
    private val main: @Composable (Modifier) -> Unit,
    private val c: QueueChamber,
    private val busy: String?,
    private val onOp: (TodayOp, QueueChamber) -> Unit,
    private val label: String,
    private val desk: QueueDesk,
) {
    @Composable
    fun Content() {
        // The wide branch ends in an early return, so each call emits only one of the two layouts.
        if (wide) {
            Row(
                Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The serial circle appears only when there is a current row; otherwise the label
                // column leads the row.
                now?.let { SerialCircle(it.serial, diameter = 40, primaryColor = cs.primary, onPrimaryColor = cs.onPrimary) }
                // weight(1f) hands this column all leftover width, keeping the tag, action and
                // menu at natural size on the right. It is clickable only when now is non-null,
                // and because now is a private val the check smart-casts it for the lambda.
                Column(
                    Modifier
                        .weight(1f)
                        .then(if (now != null) Modifier.clickable(role = Role.Button) { onRow(now) } else Modifier),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(label, color = cs.onSurfaceVariant, style = small())
                    // A blank or whitespace-only name falls back to deleted(), and long names are
                    // cut to one line with an ellipsis.
                    if (now != null) {
                        Text(
                            now.name.ifBlank { deleted() },
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.titleMedium
                        )
                    }
                }
                // Shown only while the queue is paused, coloured from the second and third values
                // of pauseColors().
                if (q.paused) Tag(TodayText.pause(), pauseColors().second, pauseColors().third)
                // A bare Modifier lets the action keep its own width here, unlike the full-width
                // call in the stacked layout.
                main(Modifier)
                QueueMenu(c, busy, onOp)
            }
            return
        }
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) on the label pushes the pause tag and menu to the header's right end.
                Text(label, Modifier.weight(1f), color = cs.onSurfaceVariant, style = small())
                if(q.paused) Tag(TodayText.pause(), pauseColors().second, pauseColors().third)
                QueueMenu(c, busy, onOp)
            }
            // Left out entirely when now is null. Otherwise the whole row, at least 48dp tall,
            // calls onRow.
            now?.let { row ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .clickable(role = Role.Button) { onRow(row) }
                        .testTag("today_now_row"),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    SerialCircle(row.serial, diameter = 40, primaryColor = cs.primary, onPrimaryColor = cs.onPrimary)
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            row.name.ifBlank { deleted() },
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.titleMedium
                        )
                        // Only the stacked layout shows this secondary line, built from the row
                        // and desk.
                        Text(
                            QueueRows.nowSub(row, desk),
                            Modifier.testTag("today_now_sub"),
                            color = cs.onSurfaceVariant,
                            style = small()
                        )
                    }
                }
            }
            // Here the primary action spans the full card width below everything else.
            main(Modifier.fillMaxWidth())
        }
    }
}
