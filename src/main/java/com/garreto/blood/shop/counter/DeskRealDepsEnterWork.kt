package com.garreto.blood.shop.counter

import com.garreto.blood.core.Features
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Refreshes the features; any failure other than a real cancellation is ignored. */
internal suspend fun enterWork() {
    try {
        Features.refresh(true)
    } catch (e: Throwable) {
        // TimeoutCancellationException is a CancellationException, so it is swallowed here while
        // other cancellations rethrow.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}
