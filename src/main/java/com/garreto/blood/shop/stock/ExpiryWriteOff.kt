package com.garreto.blood.shop.stock

import android.content.Context
import android.widget.Toast
import com.garreto.blood.core.userText
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

// Writes off one lot: marks it busy, drops it from the shown list on success, and reports failures in errorMsg.
internal suspend fun writeOffLot(
    lot: ExpiryLot,
    busy: androidx.compose.runtime.MutableState<String?>,
    errorMsg: androidx.compose.runtime.MutableState<String?>,
    writeOff: suspend (ExpiryLot) -> Unit,
    context: Context,
    onChanged: () -> Unit,
    list: androidx.compose.runtime.MutableState<List<ExpiryLot>?>,
) {
    // The lot id goes in busy so the UI can mark which lot is being written off.
    busy.value = lot.lotId
    // Clears an earlier failure so it is not shown during the retry.
    errorMsg.value = null
    // Cancellation is passed on, except for timeouts, which count as failures.
    val result = try {
        writeOff(lot)
        Result.success(Unit)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess {
            Toast.makeText(context, LotText.writtenOff(), Toast.LENGTH_SHORT).show()
            // The lot is matched by lotId, not by equality. A null list stays null.
            list.value = list.value?.filterNot { it.lotId == lot.lotId }
            onChanged()
        }
        .onFailure { errorMsg.value = userText(it) }
    busy.value = null
}
