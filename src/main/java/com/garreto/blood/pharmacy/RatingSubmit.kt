package com.garreto.blood.pharmacy

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun RatingSubmit(
    onSubmit: suspend (Map<String, Int>, String?) -> Unit,
    shown: List<String>,
    comment: MutableState<String>,
    busy: MutableState<Boolean>,
    stars: MutableState<Map<String, Int>>,
    errorMsg: MutableState<String?>,
) {
    busy.value = true
    try {
        // Only aspects in shown are sent. Aspects that were shown but never rated are left out
        // rather than sent as 0.
        val starMap = stars.value.filterKeys { shown.contains(it) }
        // The comment is trimmed, so whitespace-only input arrives as an empty string, never null.
        onSubmit(starMap, comment.value.trim())
    } catch (e: Throwable) {
        // Cooperative cancellation is rethrown; a timeout counts as a failure and is shown inline.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        errorMsg.value = userText(e)
    }
    // Reached only on normal completion or a mapped failure; cancellation rethrows above and skips it.
    busy.value = false
}
