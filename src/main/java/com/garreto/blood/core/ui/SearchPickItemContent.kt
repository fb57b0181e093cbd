/*
 * Renders the lazy list row at an index as a PickRow, with title from label, optional subtitle and
 * a click that picks the item.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class SearchPickItemContent(
    private val items: List<Any?>,
    private val label: (Any?) -> String,
    private val subtitle: ((Any?) -> String?)?,
    private val onPick: (Any?) -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this lookup throws.
        val item = items[index]
        val title = label(item)
        val sub = subtitle?.invoke(item)
        // Reused across recompositions until onPick or item changes.
        val onClick = remember(onPick, item) { SearchPickItemClick(onPick, item) }
        PickRow(title, sub, onClick)
    }
}
