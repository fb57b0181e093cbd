/*
 * Sends a moderation report for the current tip and reports the outcome through two message
 * states: errorMsg on failure, infoMsg on success.
 */
package com.garreto.blood.community

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Flag this tip for admin review. */
private suspend fun reportTip(
    tip: MutableState<Tip>,
    infoMsg: MutableState<String?>,
    errorMsg: MutableState<String?>,
) {
    try {
        // The tip id is read from the state at call time.
        Moderation.report("tip", tip.value.id)
    } catch (e: Throwable) {
        // Real cancellation propagates; timeouts are shown as errors.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        errorMsg.value = e.userText()
        // Returning here stops the success notice below from being set after a failure.
        return
    }
    infoMsg.value = tr("Reported. An admin will review it.", "রিপোর্ট পাঠানো হয়েছে। অ্যাডমিন দেখবেন।")
}
