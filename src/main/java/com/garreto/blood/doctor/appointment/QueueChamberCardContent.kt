package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction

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
