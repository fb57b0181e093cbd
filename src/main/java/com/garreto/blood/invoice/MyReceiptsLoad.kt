/*
 * Fetches the current user's next invoice page after cursor `c` for `asUid`, setting `more` while
 * the request runs. On success unseen invoices are appended to the `list` snapshot and the cursor
 * is replaced. On failure only `errorMsg` changes.
 */
package com.garreto.blood.invoice

import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Loads one page of the current user's invoices and appends only unseen ids. */
class MyReceiptsLoad(
    private val more: androidx.compose.runtime.MutableState<Boolean>,
    private val asUid: String,
    private val c: String?,
    private val list: List<Invoice>,
    private val items: androidx.compose.runtime.MutableState<List<Invoice>>,
    private val cursor: androidx.compose.runtime.MutableState<String?>,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
) {
    suspend fun run() {
        more.value = true
        // Cancellation is rethrown; timeouts are reported like any other failure.
        val result = try {
            Result.success(InvoiceApi.mine(asUid, c))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result
            .onSuccess { page ->
                val fresh = page.items.filter { incoming -> list.none { it.id == incoming.id } }
                items.value = list + fresh
                cursor.value = page.cursor
            }
            .onFailure { e -> errorMsg.value = e.userText() }
        // Cleared after either outcome, which re-enables the show-more button that checks this
        // flag.
        more.value = false
    }
}
