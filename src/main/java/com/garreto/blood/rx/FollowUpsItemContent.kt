/*
 * Draws the follow-up at a list index and, on its callback, stores that follow-up in openState.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class FollowUpsItemContent(
    private val items: List<FollowUp>,
    private val openState: MutableState<FollowUp?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, idx: Int) {
        val up = items[idx]
        // Keyed on up, so a different follow-up at this index gets a fresh lambda capturing it.
        FollowUpRow(up, remember(up) { { openState.value = up } })
    }
}
