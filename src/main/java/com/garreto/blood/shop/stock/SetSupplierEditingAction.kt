/*
 * Builds a click handler that puts the given supplier into the editing state.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

internal fun SetSupplierEditingAction(
    supplier: Supplier,
    editing: MutableState<Supplier?>,
): () -> Unit {
    val l: () -> Unit = {
        editing.value = supplier
    }
    return l
}
