package com.garreto.blood.rx

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// Resolve a prescription from the already-fetched list if present (no second request), otherwise fetch it once.
suspend fun loadPrescriptionAndOpen(list: List<Rx>?, id: String, onReal: (Rx) -> Unit) {
    // Only the first entry with this id is used.
    val local = list?.find { it.id == id }
    if (local != null) { onReal(local); return }
    // Cancellation-safe: endpoint errors give null; real Job cancellation propagates.
    val fetched = try { RxApi.get(id) }
    catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e; null }
    // A failed or empty fetch opens nothing.
    if (fetched != null) onReal(fetched)
}
