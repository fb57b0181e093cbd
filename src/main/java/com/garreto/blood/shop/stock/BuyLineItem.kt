/*
 * Draws the BuyLine at a list index as a BuyLineCard whose change and remove actions edit the
 * shared lines state.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

private class BuyLineItem(
    private val items: List<BuyLine>,
    private val lines: MutableState<List<BuyLine>>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, i: Int) {
        val line = items[i]
        // Keyed on line: both actions are rebuilt only when that line changes.
        BuyLineCard(line, remember(line) { BuyLineChangeAction(lines, line) }, remember(line) { BuyLineRemoveAction(lines, line) })
    }
}
