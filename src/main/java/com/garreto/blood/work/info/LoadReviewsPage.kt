/*
 * Loads one page of reviews through ReviewsApi and appends it to more, advancing the next cursor
 * and clearing err on success.
 */
package com.garreto.blood.work.info

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun loadReviewsPage(
    kind: String, shopId: String, n: Int?, id: String,
    more: MutableState<List<ReviewsApi.ReviewItem>>, next: MutableState<Int?>,
    err: MutableState<String?>, busy: MutableState<Boolean>,
) {
    // Unlike the owner list, page items are appended with no duplicate check, and a null n fails
    // inside runCatching and becomes err.
    runCatching { ReviewsApi.load(kind, shopId, n!!, id) }
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .onSuccess { page -> more.value = more.value + page.items; next.value = page.next; err.value = null }
        .onFailure { err.value = userText(it) }
    busy.value = false
}
