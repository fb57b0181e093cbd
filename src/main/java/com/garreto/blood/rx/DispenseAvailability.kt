/*
 * Sets one medicine's availability on a prescription through RxNet.availSet and marks that
 * medicine busy while the call runs. On success the returned prescription replaces the held one;
 * on an ordinary failure the error's user text is shown instead.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun dispenseAvailability(
    m: MedStat,
    availBusy: MutableState<Int?>,
    errorMsg: MutableState<String?>,
    v: String?,
    rx: MutableState<PharmRx>,
    qty: SnapshotStateMap<Int, String>,
) {
    // The busy marker holds the medicine's i, so only that row shows as waiting.
    availBusy.value = m.i
    // Clears any earlier error before the new attempt.
    errorMsg.value = null
    runCatching { RxNet.availSet(rx.value.code, m.i, v) }
        // cancellation propagates; a timeout counts as an ordinary failure
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .onSuccess { r ->
            rx.value = r
            // an item you can't supply leaves the count entry
            if (r.meds.find { it.i == m.i }?.avail?.avail == "none") qty.remove(m.i)
        }
        .onFailure { errorMsg.value = it.userText() }
    availBusy.value = null
}
