/*
 * Sends a home-visit rating and writes the outcome into the caller's Compose state. On success it
 * shows a short thanks toast and calls onDone. On failure it stores a user-facing message in err.
 */
package com.garreto.blood.doctor

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun submitHomeRate(
    b: HomeBooking,
    stars: MutableIntState,
    comment: MutableState<String>,
    ctx: Context,
    onDone: () -> Unit,
    err: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    // Cancellation propagates, but a timeout is reported like any other failure.
    val result = try {
        HomeBookApi.rate(b, stars.intValue, comment.value)
        Result.success(Unit)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess {
        Toast.makeText(ctx, HomeBookText.thanks(), Toast.LENGTH_SHORT).show()
        onDone()
    }.onFailure {
        // userText turns the throwable into the message that ErrorText shows on the rating card.
        err.value = it.userText()
    }
    // This line is only reached when nothing is rethrown, so a cancelled call leaves busy true.
    busy.value = false
}
