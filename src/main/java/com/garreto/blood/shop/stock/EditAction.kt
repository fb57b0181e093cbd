package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

/** Opens the editor for one stock row. */
internal class EditAction(
    private val item: StockItem,
    private val editing: MutableState<Pair<StockDraft, StockItem?>?>,
) : () -> Unit {
    override fun invoke() {
        // Pairs a fresh draft with the unedited row so both stay available.
        editing.value = draftOf(item) to item
    }
}
