/*
 * Submits the pay settings through HomeBookApi.paySet. Success shows a short toast, and failure
 * puts a user-facing message in saveErr.
 */
package com.garreto.blood.doctor

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun savePay(
    mode: MutableState<String>,
    advance: MutableState<String>,
    refund: MutableIntState,
    context: Context,
    saveErr: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    runCatching {
        // Each state is read once, when the call starts, so later edits are not included in this
        // save.
        HomeBookApi.paySet(HomeBookApi.payBody(mode.value, homeAmount(advance.value), refund.intValue))
    }.onFailure {
        // Cancellation propagates; timeouts are reported like any other error.
        if (it is CancellationException && it !is TimeoutCancellationException) throw it
    }.onSuccess {
        Toast.makeText(context, HomeSetText.saved(), Toast.LENGTH_SHORT).show()
    }.onFailure {
        saveErr.value = userText(it)
    }
    // Reached after success or a reported failure; a rethrown cancellation skips it, so busy stays
    // true.
    busy.value = false
}
