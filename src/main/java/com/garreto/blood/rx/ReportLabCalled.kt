package com.garreto.blood.rx

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Reports that the lab was called. Failures are ignored, except that a
 * cancellation other than a timeout is rethrown.
 */
suspend fun reportLabCalled(lab: Lab) {
    try {
        RxNet.labCalled(lab.id)
    } catch (e: Throwable) {
        // A timeout is also a CancellationException, so it is excluded and swallowed like other
        // failures; any other cancellation still propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}
