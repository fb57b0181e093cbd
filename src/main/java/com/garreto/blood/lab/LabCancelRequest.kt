/*
 * Posts a cancelled status for the order with the reason and the trimmed note. busy stays raised
 * during the call, and errorMsg is cleared at the start.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.RxNet
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Cancel a request with a reason the patient can read (and re-route). */
internal suspend fun labCancelRequest(
    busy: MutableState<Boolean>, errorMsg: MutableState<String?>,
    order: LabOrder, why: String, note: MutableState<String>,
    onDone: () -> Unit,
) {
    busy.value = true; errorMsg.value = null
    runCatching {
        RxNet.labStatus(order.id, "cancelled", why, note.value.trim())
    }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .onSuccess { onDone() }
        .onFailure { errorMsg.value = it.userText() }
    busy.value = false
}
