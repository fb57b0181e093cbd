/*
 * Adds a queue card's status chips into a FlowRow, each Tag emitted only when its own condition
 * holds, in the order current, seen, end of queue, late. Several can show together, for example
 * "Seeing now", "At the end" and a late chip on one row; "Seen" and "At the end" exclude each
 * other because the row has one state.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Tag

/** Status chips for a queue card: current / seen / end-of-queue / late. */
class QueueTags(
    private val now: Boolean,
    private val cs: ColorScheme,
    private val row: QueueRow,
    private val asked: Boolean,
) {
    @Composable
    operator fun invoke(scope: FlowRowScope) { with(scope) {
        val now = now
        val cs = cs
        val row = row
        val asked = asked
        if (now) Tag(tr("Seeing now", "এখন দেখছি"), cs.tertiary, cs.onTertiary)
        if (row.state == "done") Tag(tr("Seen", "দেখা হয়েছে"), cs.surfaceVariant, cs.onSurfaceVariant)
        if (row.state == "later") Tag(tr("At the end", "শেষে"), cs.surfaceVariant, cs.onSurfaceVariant)
        // Seen rows never get a late chip, and a late entry whose status is "asked" appears only
        // when asked is true; asked also switches its colours to the error containers.
        row.late?.takeIf { row.state != "done" && (asked || it.status != "asked") }?.let { late ->
            Tag(
                lateLabel(late.min),
                if (asked) cs.errorContainer else cs.secondaryContainer,
                if (asked) cs.onErrorContainer else cs.onSecondaryContainer,
            )
        }
    } }
}
