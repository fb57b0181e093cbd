package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

suspend fun runRxWriteAgain(busy: MutableState<Boolean>, errorMsg: MutableState<String?>, rx: Rx, draftState: MutableState<RxAgainDraft?>, asking: MutableState<Boolean>, writing: MutableState<Boolean>, picking: MutableState<Boolean>) {
    // Clears any earlier error before the new attempt.
    busy.value = true; errorMsg.value = null
    // Cancellation propagates; a timeout is reported like any other failure
    runCatching { RxTplApi.draftFrom(rx.id) }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }.onSuccess { draft ->
        draftState.value = draft
        // When no target resolves, the patient picker opens instead; the draft stays in draftState
        // so the later pick can use it.
        RxAgainTarget.resolve(rx, draft)?.let { openTarget(asking, writing, it, draft) } ?: run { picking.value = true }
    }.onFailure { errorMsg.value = it.userText() }
    busy.value = false
}
