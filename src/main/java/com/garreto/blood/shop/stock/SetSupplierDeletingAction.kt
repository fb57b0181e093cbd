/*
 * Builds a click handler that marks the given supplier as pending deletion.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableState

internal fun SetSupplierDeletingAction(
    supplier: Supplier,
    deleting: MutableState<Supplier?>,
): () -> Unit {
    val l: () -> Unit = {
        deleting.value = supplier
    }
    return l
}
