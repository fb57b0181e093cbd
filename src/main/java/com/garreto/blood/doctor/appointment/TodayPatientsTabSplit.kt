/*
 * Lays out the wide-screen form of the today tab as two side-by-side panes inside a
 * BoxWithConstraints scope, whose maxWidth sizes the list pane. The caller passes both the queue
 * composable and the detail composable. paneRow decides whether the right pane shows a detail card
 * or a placeholder, and canWrite only changes the placeholder's hint.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.DetailPaneSlot
import com.garreto.blood.core.ui.PanePlaceholder

/** Split layout: queue list on the left, detail of the selected row on the right. */
@Composable
internal fun BoxWithConstraintsScope.TodayPatientsTabSplit(
    queue: @Composable (Modifier) -> Unit,
    paneRow: Pair<QueueChamber, QueueRow>?,
    canWrite: Boolean,
    detail: @Composable (QueueChamber, QueueRow, String?) -> Unit,
    shownError: String?,
) {
    // The list pane takes 42% of the available width, clamped to 340–460 dp. For example, 1000 dp
    // gives 420 dp, 700 dp gives 294 dp (raised to 340), and 1200 dp gives 504 dp (lowered to
    // 460).
    val listWidth = (maxWidth * 0.42f).coerceIn(340.dp, 460.dp)
    Row(
        Modifier
            .fillMaxSize()
            .testTag("split"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Fixed-width queue rail.
        Box(
            Modifier
                .width(listWidth)
                .fillMaxHeight()
                .testTag("split_list"),
            contentAlignment = Alignment.TopStart,
        ) {
            // The queue receives its sizing modifier from here, so it fills the fixed-width rail
            // exactly.
            queue(Modifier.fillMaxSize())
        }
        // Detail column.
        DetailPaneSlot(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .testTag("split_detail"),
        ) {
            // Only this column scrolls, so a long detail never moves the queue list. The start
            // padding is 8 dp, smaller than the other sides, because it sits next to the rail.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(androidx.compose.foundation.rememberScrollState())
                    .padding(start = 8.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // When no row is selected, a placeholder icon and hint are shown instead of a
                // detail card.
                if (paneRow == null) {
                    PanePlaceholder(
                        R.drawable.ic_edit_note,
                        TodayText.paneHint(canWrite),
                    )
                } else {
                    QueueDetailCard {
                        // The pair is unpacked into chamber and row, and shownError is forwarded
                        // unchanged.
                        detail(paneRow.first, paneRow.second, shownError)
                    }
                }
            }
        }
    }
}
