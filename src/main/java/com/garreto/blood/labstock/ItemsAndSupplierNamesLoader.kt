/*
 * Fetches stock items and supplier names in parallel in the caller's scope and returns both
 * together. An items failure propagates, but a supplier failure only empties the names list.
 */
package com.garreto.blood.labstock

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadItemsAndSupplierNames(): Pair<List<StockGood>, List<String>> {
    val itemsDeferred = async { LabStockNet.items() }
    val namesDeferred =
        async {
            try {
                LabStockNet.suppliers().items.map { it.name }
            } catch (e: Throwable) {
                // Real cancellation propagates; any other failure, timeouts included, yields no names.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                emptyList()
            }
        }
    // Both requests start before either await, so the wait is set by the slower request, not both
    // added together.
    return itemsDeferred.await() to namesDeferred.await()
}
