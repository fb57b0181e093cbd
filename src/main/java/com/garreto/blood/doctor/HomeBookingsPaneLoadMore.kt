/*
 * Fetches the next page of a booking segment from the given cursor and merges it into Compose
 * state: items are appended, the cursor advances, a failure sets the error text, and busy is
 * cleared either way.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun loadMore(
    segment: String,
    cursor: String,
    more: MutableState<List<HomeBooking>>,
    next: MutableState<String?>,
    moreErr: MutableState<String?>,
    moreBusy: MutableState<Boolean>,
) {
    val outcome = try {
        Result.success(HomeBookApi.page(segment, cursor))
    } catch (e: Throwable) {
        // Timeouts count as failures; any other cancellation propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) {
            throw e
        }
        Result.failure(e)
    }
    outcome.onSuccess {
        // Appends rather than replaces, so earlier pages stay in the list.
        more.value += it.items
        next.value = it.next
    }
    outcome.onFailure { moreErr.value = it.userText() }
    moreBusy.value = false
}
