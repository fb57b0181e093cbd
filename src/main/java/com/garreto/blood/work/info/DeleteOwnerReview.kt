/*
 * Deletes the owner's reply on one rated comment through RatingsApi and mirrors the result into
 * Compose state held by the caller. On success it clears the reply locally, resets the deleting
 * marker and shows a short toast. On failure it stores a user-facing message in delErr.
 */
package com.garreto.blood.work.info

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.listings.RatedComment
import com.garreto.blood.listings.RatingWords
import com.garreto.blood.listings.RatingsApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Owner removes the reply on a single comment; clear it in the list and toast on success, inline error otherwise. */
internal suspend fun deleteOwnerReview(
    kind: String,
    id: String,
    comment: RatedComment,
    items: MutableState<List<RatedComment>>,
    deleting: MutableState<RatedComment?>,
    context: Context,
    delErr: MutableState<String?>,
    delBusy: MutableState<Boolean>,
) {
    // Real coroutine cancellation is rethrown, but a timeout is treated as an ordinary failure so
    // that it reaches delErr.
    runCatching { RatingsApi.replyDelete(kind, id, comment.reviewId) }
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .onSuccess {
            // The reply is cleared on every entry whose reviewId matches, and the new list is
            // assigned so that observers see the change.
            items.value = items.value.map { c ->
                if (c.reviewId == comment.reviewId) c.copy(reply = null) else c
            }
            // deleting is cleared only on success, so after a failure it still holds the comment.
            deleting.value = null; runCatching { Toast.makeText(context, RatingWords.deleted(), Toast.LENGTH_SHORT).show() }
                .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        }
        .onFailure { delErr.value = userText(it) }
    delBusy.value = false
}
