/*
 * Draws a row of stage pill tabs whose selection is written back into the caller's shared
 * MutableState, so the caller decides which stage is shown next. The caller's ofMode filter
 * decides which orders count toward the badge on the "new" tab.
 */
package com.garreto.blood.pharmacy

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.PillTab
import com.garreto.blood.core.ui.PillTabs
import com.garreto.blood.rx.PharmOrder
import com.garreto.blood.work.SegList
import com.garreto.blood.work.WorkSegs

/** Stage tabs for prescription orders. Draws nothing when [fixedStage] is set.
 *  The "new" tab carries the number of sent orders that belong to the current mode. */
private class PharmacyOrdersStageTabs(
    private val fixedStage: String?,
    private val data: SegList<PharmOrder>?,
    private val stages: List<String>,
    private val shown: String?,
    private val stage: MutableState<String>,
    private val ofMode: (PharmOrder) -> Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        if (fixedStage == null) {
            // Null data or null items give 0. An order counts only if it passes ofMode and has
            // status "sent": 3 sent orders of which 2 match the mode give 2.
            val newCount = data?.items?.count { ofMode(it) && it.status == "sent" } ?: 0
            // If shown is null or not in stages, indexOf returns -1 and coerceAtLeast moves the
            // selection to the first tab.
            val selected = stages.indexOf(shown).coerceAtLeast(0)
            // The tabs list has exactly one entry per stage in the same order, so a tab index also
            // indexes stages. Only "new" gets a non-zero count.
            val tabs = stages.map { s ->
                PillTab(
                    label = WorkSegs.stageLabel(s),
                    count = if (s == "new") newCount else 0,
                )
            }
            // Keyed on stage and stages so the same lambda is reused across recompositions until
            // either changes.
            val onSelected = remember(stage, stages) { { i: Int -> stage.value = stages[i] } }
            PillTabs(
                selected = selected,
                tabs = tabs,
                onSelect = onSelected,
                modifier = Modifier.testTag("order_stages"),
                secondary = true,
                dot = true,
            )
        }
    }
}
