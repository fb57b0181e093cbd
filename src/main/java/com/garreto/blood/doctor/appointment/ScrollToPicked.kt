/*
 * Scrolls a lazy list once to the picked appointment, adding the rows that sit above the entries
 * to the entry's own position.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.doctor.packages.PkgQueueState

internal suspend fun scrollToPicked(
    pickAt: Int,
    top: (@Composable () -> Unit)?,
    patientTabs: Boolean,
    role: String,
    fixedSeg: String?,
    pq: PkgQueueState?,
    listState: LazyListState,
    picked: MutableState<Boolean>
) {
    // picked makes this a one-shot scroll, and a negative pickAt means nothing to scroll to.
    if (!picked.value) {
        if (pickAt >= 0) {
            picked.value = true
            // Rows placed before the appointment entries in the lazy list
            val topRow = if (top != null && !patientTabs) 1 else 0
            val tabsRow = if (role == "provider" && fixedSeg == null) 1 else 0
            val pkgRow = if (pq != null) 1 else 0
            // With a header and no patient tabs, a provider without a fixed segment, a package
            // queue and pickAt 2, the index is 1 + 1 + 1 + 1 + 2 = 6.
            listState.animateScrollToItem(
                index = topRow + tabsRow + 1 + pkgRow + pickAt
            )
        }
    }
}
