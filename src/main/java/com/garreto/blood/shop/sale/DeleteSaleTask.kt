/*
 * Deletes one sale and records the outcome in shared Compose state. Busy is set while the call
 * runs, errorMsg gets the failure text or is cleared, and reload is bumped either way. Deleting is
 * cleared last to close the confirmation.
 */
package com.garreto.blood.shop.sale

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.pharmacy.PharmacyBooks

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal class DeleteSaleTask(
    private val busy: MutableState<Boolean>,
    private val row: SaleRow,
    private val errorMsg: MutableState<String?>,
    private val reload: MutableIntState,
    private val deleting: MutableState<SaleRow?>,
) {
    suspend fun run() {
        busy.value = true
        val result = try {
            SalesBook.delete(row.id)
            Result.success(Unit)
        } catch (t: Throwable) {
            // Timeouts are reported as errors; any other cancellation propagates.
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        // On success PharmacyBooks.refresh is also bumped; on failure a receipt-specific message
        // replaces the generic userText whenever SalesBook.hasReceipt recognises the error.
        result.fold(
            { errorMsg.value = null; PharmacyBooks.refresh.intValue++; reload.intValue++ },
            { t -> errorMsg.value = if (SalesBook.hasReceipt(t)) tr("This sale has a receipt — open the receipt and void it with a reason.", "এই বিক্রির রসিদ আছে — রসিদ খুলে কারণসহ বাতিল করুন।") else userText(t); reload.intValue++ }
        )
        busy.value = false
        deleting.value = null
    }
}
