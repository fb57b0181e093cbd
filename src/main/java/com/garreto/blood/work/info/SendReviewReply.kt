package com.garreto.blood.work.info

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.userText
import com.garreto.blood.listings.RatedComment
import com.garreto.blood.listings.RatingReply
import com.garreto.blood.listings.RatingWords
import com.garreto.blood.listings.RatingsApi
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Sends the owner's reply [text] to review [r] and updates the screen state with the outcome. */
internal class SendReviewReply(
    private val kind: String,
    private val id: String,
    private val r: RatedComment,
    private val text: String,
    private val items: MutableState<List<RatedComment>>,
    private val editing: MutableState<RatedComment?>,
    private val draft: MutableState<String>,
    private val context: Context,
    private val notice: MutableState<String>,
    private val retry: MutableIntState,
    private val sendErr: MutableState<String>,
    private val sending: MutableState<Boolean>,
) {

    /**
     * Wraps the API call in a Result so that success and failure are handled in one pass
     * afterwards. On success, that review's reply is replaced in items and the editor and draft
     * are cleared. On failure, either the removed-review path runs or sendErr gets the error text.
     * sending is set false after both checks, whichever way the call went, unless a non-timeout
     * cancellation was rethrown first.
     */
    suspend operator fun invoke() {
        val result: Result<RatingReply> = try {
            Result.success(RatingsApi.replySet(kind, id, r.reviewId, text))
        } catch (e: Throwable) {
            // A timeout counts as a failed send; any other cancellation is passed on.
            if (e is CancellationException && e !is TimeoutCancellationException) {
                throw e
            }
            Result.failure(e)
        }
        result.onSuccess { reply ->
            items.value = items.value.map { comment ->
                if (comment.reviewId == r.reviewId) comment.copy(reply = reply) else comment
            }
            editing.value = null
            draft.value = ""
            // A failing toast is swallowed so that the state updates above stay in place, but a
            // non-timeout cancellation is still rethrown.
            try {
                Toast.makeText(context, RatingWords.sent(), Toast.LENGTH_SHORT).show()
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) {
                    throw e
                }
            }
        }
        val e = result.exceptionOrNull()
        if (e != null) {
            // The safe cast gives null for any failure that is not a ServerError, so only a
            // ServerError with that exact code takes the first branch.
            val serverError = e as? ServerError
            if (serverError?.code == "review_gone") {
                // The review no longer exists: close the editor, tell the user and reload.
                editing.value = null
                draft.value = ""
                notice.value = e.userText()
                retry.intValue++
            } else {
                sendErr.value = e.userText()
            }
        }
        sending.value = false
    }
}
