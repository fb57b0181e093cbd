package com.garreto.blood.health

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// Меняет доступ специалиста к весу и обновляет списки в книге; ошибка уходит в shareErr.
internal suspend fun shareWeight(
    pro: WeightPro,
    want: Boolean,
    book: MutableState<WeightBook?>,
    shareErr: MutableState<String?>,
    shareBusy: MutableState<String?>,
) {
    // Cancellation other than a timeout is rethrown so the coroutine still stops; any other
    // failure becomes text in shareErr.
    runCatching { WeightApi.share(pro.providerUid, want) }
        .onSuccess { (shares, canShare) -> book.value = book.value?.copy(shares = shares, canShare = canShare) }
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it; shareErr.value = it.userText() }
    // Clearing busy re-enables every switch.
    shareBusy.value = null
}
