/*
 * Saves pay settings in a suspend call and keeps busy set while it runs. On success it stores the
 * returned settings. If an online chamber exists and the fee has changed, it copies the fee into
 * that entry of the form and saves the form. Otherwise it only shows a toast. Failures become a
 * user message in errorMsg, but plain cancellations are rethrown.
 */
package com.garreto.blood.doctor.packages

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Chamber
import com.garreto.blood.doctor.appointment.ChamberForm
import com.garreto.blood.pay.ChamberAdvance
import com.garreto.blood.pay.PaySettings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

// Saves the pay settings, then mirrors the fee into the online chamber or reports success.
suspend fun savePayAndReport(
    busy: MutableState<Boolean>,
    me: String,
    advances: List<ChamberAdvance>?,
    online: Chamber?,
    onlineHours: MutableState<Int?>,
    fee: Double?,
    form: ChamberForm,
    context: Context,
    settings: MutableState<PaySettings?>,
    errorMsg: MutableState<String?>,
) {
    busy.value = true
    // The online flag comes from whether a chamber was passed in, and the hours come from the
    // current state value.
    runCatching { ProPay.save(me, advances, online != null, onlineHours.value) }
        // Cancellation propagates; only timeouts are reported as errors.
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .fold(
        onFailure = {
            errorMsg.value = userText(it)
        },
        onSuccess = { pay ->
            settings.value = pay
            // Mirror the fee into the online chamber record.
            val feeText = fee?.let { if (it == kotlin.math.floor(it)) it.toLong().toString() else it.toString() }
            val onlineIndex = form.chambers.indexOfFirst { it.online }
            if (online != null && onlineIndex >= 0 && feeText != null &&
                feeText != online.fee.trim()
            ) {
                // The fee text drops a whole-number fraction, so 500.0 becomes "500" and 500.5
                // stays "500.5". The copy also clears noFee.
                form.chambers[onlineIndex] = form.chambers[onlineIndex].copy(fee = feeText, noFee = false)
                // The toast is passed as the save callback, so it appears only when form.save
                // invokes it.
                form.save(context, { Toast.makeText(context, PkgText.saved(), Toast.LENGTH_SHORT).show() }, true)
            } else {
                // Reached when there is no online chamber, no online entry in the form, a null
                // fee, or a fee that matches the trimmed one already stored.
                Toast.makeText(context, PkgText.saved(), Toast.LENGTH_SHORT).show()
            }
        },
    )
    // Cleared after both a successful save and a reported failure.
    busy.value = false
}
