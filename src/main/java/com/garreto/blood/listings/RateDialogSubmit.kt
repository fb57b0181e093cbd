package com.garreto.blood.listings

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** One rating write: send it, thank with a toast, close; a failure lands in err. busy is cleared either way. */
internal suspend fun submitRating(
  kind: String, id: String, stars: MutableIntState, comment: MutableState<String>,
  onDone: () -> Unit, context: Context, err: MutableState<String?>, busy: MutableState<Boolean>,
) {
  val result = try {
    // The comment is trimmed before sending. Stars go as they are.
    RateApi.rate(kind, id, stars.intValue, comment.value.trim())
    Result.success(Unit)
  } catch (e: Throwable) {
    // Real cancellation propagates; a timeout counts as an ordinary failure.
    if (e is CancellationException && e !is TimeoutCancellationException) throw e
    Result.failure(e)
  }
  result
    .onSuccess {
      // A failing toast is swallowed so onDone still runs after a successful write. Only real
      // cancellation escapes.
      try {
        Toast.makeText(context, RateWords.thanks(), Toast.LENGTH_SHORT).show()
      } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
      }
      onDone()
    }
    .onFailure { err.value = userText(it) }
  busy.value = false
}
