package com.garreto.blood.shop.counter

import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray

/** Hands the offline staff list to the current session; failures other than a real
 *  cancellation are ignored. */
internal suspend fun hookOfflinePeople(staff: JSONArray) {
    try {
        Desk.session.applyPeople(staff)
    } catch (e: Throwable) {
        // A timeout counts as an ordinary failure; other cancellations rethrow so cancelling the
        // caller still works.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}
