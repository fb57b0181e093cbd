package com.garreto.blood.lab

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Saves the override sets. Only a successful save calls [onSaved], with "own" when any set has a
 *  low or high bound and "reset" otherwise; a failed save shows its error instead. */
suspend fun saveRanges(
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    save: suspend (List<RangeSet>) -> Unit,
    sets: List<RangeSet>,
    onSaved: (String) -> Unit,
    infoMsg: MutableState<String?>
) {
    busy.value = true
    errorMsg.value = null
    // Cancellation is rethrown so the coroutine still stops, but a timeout, itself a cancellation
    // exception, is kept as a failure and shown as an error.
    val result = try {
        save(sets)
        Result.success(Unit)
    } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure<Unit>(e)
    }
    result.onSuccess {
        // A set with both bounds null counts as no override, so all-null sets report "reset".
        val hasOwn = sets.any { it.low != null || it.high != null }
        onSaved(if (hasOwn) "own" else "reset")
        infoMsg.value = tr("Saved — the next report will have these", "রাখা হয়েছে — পরের রিপোর্টে এটাই আসবে")
    }.onFailure {
        errorMsg.value = it.userText()
    }
    busy.value = false
}
