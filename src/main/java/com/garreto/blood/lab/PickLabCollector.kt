package com.garreto.blood.lab

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.rx.LabOrder
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Assigns [collector] to [order] (or takes the collector off when `null`); failures go to [err]. */
internal suspend fun pickLabCollector(
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    order: LabOrder,
    collector: LabCollector?,
    context: Context,
    onChanged: () -> Unit,
) {
    busy.value = true
    // Clears the last failure so a stale message does not outlive a new attempt.
    err.value = null
    val result = try {
        LabCollectorNet.set(order.id, collector?.staffId)
        Result.success(Unit)
    } catch (error: Throwable) {
        // Cancellation goes on, but a timeout counts as a failure
        if (error is CancellationException && error !is TimeoutCancellationException) throw error
        Result.failure(error)
    }
    // The toast and onChanged run only on success; the toast names the new collector or says the
    // collector was taken off.
    if (result.isSuccess) {
        Toast.makeText(context, collector?.let { LabCollectorText.told(it.name) } ?: LabCollectorText.takenOff(), Toast.LENGTH_SHORT).show()
        onChanged()
    }
    result.exceptionOrNull()?.let { error ->
        err.value = error.userText()
    }
    busy.value = false
}
