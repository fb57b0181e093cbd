/*
 * Renders the supplier at a lazy-list index as a SupplierCard that is never selected and has no
 * open action. Its edit and delete actions are SetSupplierEditingAction and
 * SetSupplierDeletingAction objects aimed at the shared editing and deleting states.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Renders one supplier row of the lazy list as a card with edit and delete actions. */
internal class SupplierListItem(private val items: List<Supplier>,
    private val editing: MutableState<Supplier?>,
    private val deleting: MutableState<Supplier?>) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must lie within items, otherwise the lookup throws IndexOutOfBoundsException.
        val s = items[index]
        // Keyed on the supplier, so when this index maps to a different supplier, both actions are
        // rebuilt for it.
        val onEditRow = remember(s) { SetSupplierEditingAction(s, editing) }
        val onDeleteRow = remember(s) { SetSupplierDeletingAction(s, deleting) }
        SupplierCard(
            s,
            selected = false,
            open = null,
            onEdit = onEditRow,
            onDelete = onDeleteRow,
        )
    }

}
