/*
 * Renders the Rx at each lazy list index as a full card whose click hands that Rx to openDelegate
 * through a SetRxOpenAction.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// The Rx rows render into this one LazyColumn block.
internal class RxItemContent(
    private val items: List<Rx>,
    private val openDelegate: MutableState<Rx?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val r = items[index]
        // Keyed on the Rx, so a row reused for another item gets a fresh action.
        val open = remember(r) { SetRxOpenAction(r, openDelegate) }
        RxListCard(rx = r, compact = false, onClick = open)
    }
}
