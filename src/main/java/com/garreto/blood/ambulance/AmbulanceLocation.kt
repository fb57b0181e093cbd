package com.garreto.blood.ambulance

import android.content.Context
import com.garreto.blood.core.data.LocationHelper
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Best-effort current position; null on failure or timeout, while other cancellation is rethrown. */
private suspend fun loadLocation(context: Context): Pair<Double, Double>? =
    try {
        LocationHelper.current(context)
    } catch (e: Throwable) {
        // A timeout counts as failure and gives null; any other cancellation propagates so the
        // caller stops.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }
