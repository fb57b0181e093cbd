package com.garreto.blood.work.report

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.pay.PayBiz
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject

/**
 * Fetches the CSV for [area] and hands it to the share sheet. Any failure
 * ends up in [csvError]; [busy] is cleared when done.
 */
internal suspend fun exportCsv(
    area: String,
    extra: JSONObject,
    period: ReportPeriod,
    context: Context,
    csvError: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    val result = try {
        Result.success(ReportApi.csv(area, extra, period))
    } catch (e: Throwable) {
        // Timeouts count as ordinary failures; real cancellation propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // The share step has its own catch, so a share failure is also stored in csvError instead of
    // leaving the coroutine.
    result.onSuccess { (name, body) ->
        val shared = try {
            PayBiz.shareCsv(context, area, period.key, name, body)
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        shared.exceptionOrNull()?.let { csvError.value = it.userText() }
    }
    // Only one message can be stored, because this fires only when the fetch itself failed.
    result.exceptionOrNull()?.let { csvError.value = it.userText() }
    // Cleared last, after any error has been stored.
    busy.value = false
}
