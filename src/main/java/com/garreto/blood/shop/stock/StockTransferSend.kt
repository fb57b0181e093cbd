/*
 * Performs one transfer send and reports the outcome through Compose state. It raises busy, clears
 * the old error and calls the supplied send with the shop id, amount and pack. On success it shows
 * a toast with the shop name and calls onDone; on failure it writes a readable error. A timeout is
 * the only cancellation turned into an error message, while other cancellations propagate.
 */
package com.garreto.blood.shop.stock

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

internal class StockTransferSend(
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val send: suspend (to: String, value: Double, pack: String) -> Unit,
    private val dest: String,
    private val q: Double,
    private val pack: MutableState<String>,
    private val context: Context,
    private val shops: List<OtherShop>,
    private val onDone: () -> Unit,
    private val item: StockItem) {
    suspend operator fun invoke(scope: CoroutineScope) {
      busy.value = true
      errorMsg.value = null
        val result = try {
            // The picked pack unit travels with the quantity.
            send(dest, q, pack.value)
            Result.success(Unit)
        } catch (e: Throwable) {
            // A timeout counts as a failed send; any other cancellation goes on up.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess {
            Toast.makeText(context,
                LotText.sent(shops.firstOrNull { it.id == dest }?.name ?: ""), Toast.LENGTH_SHORT).show()
            onDone()
        }
        result.exceptionOrNull()?.let { e ->
            errorMsg.value = when {
                // Not enough in stock: say how much is available.
                e is ServerError && e.code == "stock_short" ->
                    tr("Stock: ", "স্টক: ") + stockWords(e.data?.optDouble("available") ?: 0.0,
                        item.unit, item.perStrip, item.perBox)
                // The stock wasn't counted yet.
                e is ServerError && e.code == "count_first" ->
                    LotText.notCounted()
                else -> e.userText()
            }
        }
      // Busy is cleared after either result so the form can be used again.
      busy.value = false
    }
}
