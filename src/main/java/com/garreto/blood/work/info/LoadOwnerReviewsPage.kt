/*
 * Fetches the next page of owner-side rated comments and appends only the ones not already listed.
 * On success it updates the next-page cursor, and on failure it sets moreErr.
 */
package com.garreto.blood.work.info

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.listings.RatedComment
import com.garreto.blood.listings.RatingsApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun loadOwnerReviewsPage(
    kind: String, id: String, n: Int?,
    items: MutableState<List<RatedComment>>, next: MutableState<Int?>,
    moreErr: MutableState<String?>, busy: MutableState<Boolean>,
) {
    // A null n throws inside runCatching, so it ends as a moreErr message instead of escaping.
    runCatching { RatingsApi.list(kind, id, n!!) }
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .onSuccess { page ->
            // Skip reviews that are already in the list.
            val seen = items.value
            // With seen ids A and B and page ids A and C, fresh holds only C, which gives A, B, C.
            val fresh = page.items.filter { c -> seen.none { it.reviewId == c.reviewId } }
            items.value = seen + fresh; next.value = page.next
        }
        .onFailure { moreErr.value = userText(it) }
    busy.value = false
}
