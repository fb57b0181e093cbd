/*
 * Builds a click handler that launches deleteSupplierAndReload in the given scope with the passed
 * states. Each invocation starts its own coroutine, so the click returns before the delete
 * finishes.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun SuppliersActionLambda(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    supplier: Supplier,
    deleting: MutableState<Supplier?>,
    reload: MutableIntState,
    errorMsg: MutableState<String?>,
): () -> Unit {
    val l: () -> Unit = {
        scope.launch { deleteSupplierAndReload(busy, supplier, deleting, reload, errorMsg) }
    }
    return l
}
