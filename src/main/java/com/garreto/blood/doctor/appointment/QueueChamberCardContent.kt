package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.Tag

@Composable
fun QueueChamberCardContent(busy: String?, now: Boolean, act: (key: String, block: suspend () -> Unit) -> Unit, row: QueueRow, doctorUid: String, chamber: QueueChamber, asked: Boolean, cs: ColorScheme, dim: Boolean) {
    // Tapping the row is blocked while any action is running, and also when now is true. The reply
    // buttons below check only busy.
    val canAct = busy == null && !now

    // The row id goes into each key, so a spinner only shows on the row whose key matches busy.
    // The key strings must stay identical to the ones compared in loading.
    fun setChamber() = act("set${row.id}") {
        QueueApi.control(doctorUid, chamber, "set", row.id)
    }

    fun ok() = act("ok${row.id}") {
        QueueApi.reply(row.id, "ok")
    }

    fun later() = act("later${row.id}") {
        QueueApi.reply(row.id, "later")
    }

    Column(modifier = Modifier.padding(8.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(modifier = Modifier.fillMaxWidth().clickable(enabled = canAct, onClick = ::setChamber), verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = RoundedCornerShape(10.dp), color = cs.primaryContainer, contentColor = cs.onPrimaryContainer) {
                SerialLabel(row)()
            }

            Column(modifier = Modifier.weight(1f).padding(start = 10.dp), horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // A blank name gets a fixed label instead of leaving the title empty.
                val name = row.name.ifBlank { tr("Deleted account", "মুছে ফেলা অ্যাকাউন্ট") }
                Text(color = if (dim) cs.onSurfaceVariant else Color.Unspecified, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.titleSmall, text = name)

                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    QueueTags(now, cs, row, asked)(this)
                }

                val note = row.late?.note
                // The late note shows only on asked rows, and never when it is blank.
                if (asked && note != null && note.isNotBlank()) {
                    Text(color = cs.onSurfaceVariant, style = MaterialTheme.typography.bodySmall, text = note)
                }
            }
        }

        // Reply buttons appear only for asked rows. Both are disabled while any action is running,
        // even one on another row.
        if (asked) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End), verticalAlignment = Alignment.Top) {
                SmallAction(
                    text = tr("OK", "ঠিক আছে"),
                    icon = null,
                    onClick = ::ok,
                    primary = true,
                    enabled = busy == null,
                    busy = busy == "ok${row.id}"
                )

                SmallAction(
                    text = tr("Come later", "পরে আসুন"),
                    icon = null,
                    onClick = ::later,
                    primary = false,
                    enabled = busy == null,
                    busy = busy == "later${row.id}"
                )
            }
        }
    }
}

/*
 * Renders one queue chamber as a card with four parts: a title with a status tag derived from the
 * queue state, three stats, control buttons that launch queue actions, and the roster of
 * non-cancelled rows. Each button hands a string key and a suspend action to act. The same key is
 * compared against busy to decide which button shows a spinner. Any non-null busy disables every
 * control, so only one action runs from the card at a time. The status flags of qs drive the tag,
 * the stats and which buttons appear, while each roster row compares its serial with qs.current to
 * find the patient being seen.
 */
// ── One chamber card: title + status + stats + controls + the roster.
@Composable
internal fun QueueChamberCardContent(
    c: QueueChamber,
    qs: QueueState,
    cs: ColorScheme,
    many: Boolean,
    act: (String, suspend () -> Unit) -> Unit,
    doctorUid: String?,
    busy: String?,
    errorMsg: String?,
) {
    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Title row: name + status tag
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The weighted column takes the leftover width, which pushes the status tag to the end
            // of the row.
            Column(Modifier.weight(1f)) {
                Text(tr("Today's serial", "আজকের সিরিয়াল"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // The chamber label is shown only when many is true, so it stays hidden when there
                // is a single chamber.
                if (many) Text(c.label, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
            // The checks run in order, so a paused queue reads Break even if finished or started
            // is also set, and finished outranks started.
            val (txt, bg, fg) = when {
                qs.paused -> Triple(tr("Break", "বিরতি"), cs.primaryContainer, cs.onPrimaryContainer)
                qs.finished -> Triple(tr("Done", "শেষ"), cs.surfaceVariant, cs.onSurfaceVariant)
                qs.started -> Triple(tr("Running", "চলছে"), cs.tertiaryContainer, cs.onTertiaryContainer)
                else -> Triple(tr("Not started", "শুরু হয়নি"), cs.surfaceVariant, cs.onSurfaceVariant)
            }
            Tag(txt, bg, fg)
        }

        // ── Stats row: Now / Next / Avg. ──
        Row(verticalAlignment = Alignment.Top) {
            // Current serial
            QueueStat(
                tr("Seeing now", "এখন দেখছি"),
                if (qs.started && qs.current > 0) num(qs.current) else "—",
                highlight = true,
            )
            // A null next serial shows a dash instead of a number.
            QueueStat(
                tr("Next", "পরের"),
                qs.next?.let { num(it.toInt()) } ?: "—",
                highlight = false,
            )
            // The English text shows the raw minutes, for example 12m, while the Bengali text
            // first passes them through num and then adds its own unit.
            QueueStat(
                tr("Avg.", "গড়"),
                tr("${c.avgMin}m", "${num(c.avgMin)} মি."),
                highlight = false,
            )
        }

        // ── Controls ──
        Row(Modifier, Arrangement.spacedBy(8.dp), Alignment.Top) {
            // Before the queue starts, only Start is offered. After that, Next plus either Resume
            // or Break take its place.
            if (!qs.started) {
                Button(onClick = { act("start") { QueueApi.control(doctorUid, c, "start") } }, enabled = busy == null) {
                    if (busy == "start") CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    else Text(tr("Start queue", "সিরিয়াল শুরু করুন"))
                }
            } else {
                // Once the queue is finished, Next stays enabled only while a next serial exists.
                // Finished with next 7 leaves it enabled, and finished with next null disables it.
                Button(
                    onClick = { act("next") { QueueApi.control(doctorUid, c, "next") } },
                    enabled = busy == null && (!qs.finished || qs.next != null),
                ) {
                    if (busy == "next") CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    else Text(tr("Next serial →", "পরবর্তী সিরিয়াল →"))
                }
                // Resume appears only while paused. Otherwise Break is shown, and it is disabled
                // once the queue is finished.
                if (qs.paused) {
                    OutlinedButton(onClick = { act("resume") { QueueApi.control(doctorUid, c, "resume") } }, enabled = busy == null) {
                        if (busy == "resume") CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                        else Text(tr("Resume queue", "সিরিয়াল চালু করুন"))
                    }
                } else {
                    OutlinedButton(onClick = { act("pause") { QueueApi.control(doctorUid, c, "pause") } }, enabled = busy == null && !qs.finished) {
                        if (busy == "pause") CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                        else Text(tr("Break", "বিরতি"))
                    }
                }
            }
        }
        ErrorText(errorMsg)

        // ── Roster ──
        c.rows.filter { it.state != "cancelled" }.forEach { r ->
            val isCurrent = qs.started && qs.current == r.serial
            // A late request with status asked raises the banner only while the row's state is
            // waiting or later. In any other state it is ignored.
            val late = r.late?.status == "asked" && listOf("waiting", "later").contains(r.state)
            // Both done and passed count as finished for the row, which strikes through the name
            // and adds a Done tag.
            val isDone = r.state == "done" || r.state == "passed"
            // Cancelled rows were filtered out above, and isCurrent requires the queue to have
            // started. So a leftover current serial before start highlights no row.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = if (isCurrent) cs.tertiaryContainer else cs.surfaceContainerHighest,
                contentColor = if (isCurrent) cs.onTertiaryContainer else cs.onSurface,
                shape = RoundedCornerShape(12.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Mini serial tile
                    Box(
                        Modifier
                            .size(38.dp)
                            .background(if (isCurrent) cs.onTertiaryContainer else cs.surfaceContainerHigh, RoundedCornerShape(9.dp)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // On the current row the tile swaps the row's colours, with background
                        // onTertiaryContainer and text tertiaryContainer, so the serial stands out
                        // against the highlighted surface.
                        Text(
                            num(r.serial),
                            style = MaterialTheme.typography.labelLarge,
                            fontWeight = FontWeight.Bold,
                            color = if (isCurrent) cs.tertiaryContainer else cs.onSurface,
                        )
                    }
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // The name is masked before display. Its weight without fill lets it
                            // shrink and ellipsize on one line while leaving room for the Done
                            // tag.
                            Text(
                                r.name,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.SemiBold,
                                color = if (isDone) MaterialTheme.colorScheme.outline else MaterialTheme.colorScheme.onSurface,
                                textDecoration = if (isDone) TextDecoration.LineThrough else TextDecoration.None,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f, fill = false),
                            )
                            if (isDone) Tag(tr("Done", "শেষ"), cs.surfaceVariant, cs.onSurfaceVariant)
                        }
                        if (late) {
                            Tag(lateLabel(r.late?.min ?: 0), cs.errorContainer, cs.onErrorContainer)
                        }
                    }
                    // The trailing tag reflects the raw row state and is independent of the Done
                    // tag beside the name.
                    Tag(TodayText.state(r, isCurrent), cs.surfaceVariant, cs.onSurfaceVariant)
                }
            }
        }
    }
}
