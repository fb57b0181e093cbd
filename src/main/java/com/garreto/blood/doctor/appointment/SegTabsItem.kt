package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.work.WorkSegTabs

/** List item showing the segment tabs; picking a tab stores it in [segState]. */
@Composable
internal fun LazyItemScope.SegTabsItem(
    seg: String, counts: Map<String, Int>,
    segState: MutableState<String?>
) {
    // Writing segState recomposes any reader of it; this item shows seg, not segState.
    WorkSegTabs(seg, counts, { segState.value = it })
}
