/*
 * Sends the chosen refund window for one business to the pay API and reports the outcome through
 * caller-owned states: a busy flag around the call, then a translated info message or an error
 * text.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun onlineRefundSave(
    bizBusy: MutableState<Boolean>,
    bizErrorMsg: MutableState<String?>,
    bizId: String,
    hours: MutableState<Int?>,
    bizInfoMsg: MutableState<String?>,
) {
    bizBusy.value = true
    bizErrorMsg.value = null
    try {
        // A null hours value, as written by the OFF chip, is passed on unchanged.
        PayApi.onlineRefundSet(bizId, hours.value)
        bizInfoMsg.value = tr("Saved", "সেভ হয়েছে")
    } catch (e: Throwable) {
        // Timeouts are reported as errors; other cancellations propagate
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        bizErrorMsg.value = PayText.error(e)
    }
    bizBusy.value = false
}
