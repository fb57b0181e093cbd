/*
 * Renders a lazy-list item holding a wrapping row of filter chips, one for each entry of
 * FollowUpApi.SEGS. The chip equal to cur shows as selected, and clicking a chip writes its
 * segment into segState.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** Follow-up segment filter chips. */
internal class FollowUpsSegmentRow(
    private val cur: String,
    private val segState: MutableState<String>
) {
    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Selection compares against cur, which is fixed when this object is built, so a
            // clicked chip shows as selected only after the row is rebuilt with the new value.
            FollowUpApi.SEGS.forEach {
                // Keyed per segment so each chip keeps a stable click lambda; the test tag embeds
                // the segment name.
                FilterChip(cur == it, remember(it) { { segState.value = it } },
                    modifier = Modifier.heightIn(min = 48.dp).testTag("followup_seg_$it"),
                    label = { Text(it) })
            }
        }
    }
}
