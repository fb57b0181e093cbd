package com.garreto.blood.pharmacy

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Records a call to a pharmacy; failures are ignored. */
internal suspend fun notifyPharmacy(pharmacy: Pharmacy) {
    // Callers get no signal whether recording succeeded; only a non-timeout cancellation escapes.
    try {
        Pharmacies.called(pharmacy.id)
    } catch (e: Throwable) {
        // Failures are swallowed, but a cancellation other than a timeout
        // is rethrown so structured cancellation still works.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}
