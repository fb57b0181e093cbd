/*
 * Deletes a template through RxTplApi and writes the outcome into shared screen state. The busy
 * flag is set before the call and cleared after it. On success the returned list replaces the
 * current one, the pending delete ends and an info message is shown.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun deleteTemplate(
    busy: MutableState<Boolean>,
    tpl: RxTpl,
    list: MutableState<RxTplList?>,
    deleting: MutableState<RxTpl?>,
    infoMsg: MutableState<String?>,
    errorMsg: MutableState<String?>,
) {
    busy.value = true
    // Cancellation propagates; timeouts are reported as errors.
    val result = try {
        Result.success(RxTplApi.delete(tpl.id))
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result.onSuccess {
        list.value = it
        deleting.value = null
        infoMsg.value = RxTplText.deleted()
        errorMsg.value = null
    }
    // On failure deleting is cleared as well, so the pending delete ends whether or not the call
    // worked and only the error message remains.
    result.exceptionOrNull()?.let { errorMsg.value = it.userText(); deleting.value = null }
    busy.value = false
}
