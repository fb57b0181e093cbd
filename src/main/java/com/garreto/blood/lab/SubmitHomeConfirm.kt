/*
 * Performs the home-visit confirmation call for the dialog: it sets busy for the duration and
 * clears any earlier error first, then either calls onDone or shows the failure's user text.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.RxNet

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException


internal suspend fun submitHomeConfirm(
    busy: MutableState<Boolean>, errorMsg: MutableState<String?>,
    order: LabOrder, date: MutableLongState, time: MutableState<String>,
    note: MutableState<String>, onDone: () -> Unit,
) {
    busy.value = true; errorMsg.value = null
    val result: Result<Any> = try {
        Result.success(RxNet.homeConfirm(order.id, date.value, time.value, note.value.trim()))
    } catch (e: Throwable) {
        // Cancellation propagates; timeouts are reported as errors.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // onDone runs only on success; a failure skips it and puts the message in errorMsg instead.
    result.onSuccess { onDone() }.onFailure { errorMsg.value = it.userText() }
    // Reached after both success and reported failure, so the buttons become usable again.
    busy.value = false
}
