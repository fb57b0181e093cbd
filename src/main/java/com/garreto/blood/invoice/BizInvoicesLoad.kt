/*
 * Fetches one business invoice page after cursor `c`, filtered by the period, search text and
 * due-only values read from their states at call time. New invoices are merged onto the `list`
 * snapshot and the returned cursor is stored. A failure sets `errorMsg` instead and leaves items
 * and cursor unchanged.
 */
package com.garreto.blood.invoice

import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Loads one page of business invoices and appends only unseen ids. */
class BizInvoicesLoad(
    private val more: androidx.compose.runtime.MutableState<Boolean>,
    private val kind: String,
    private val bizId: String,
    private val c: String?,
    private val period: androidx.compose.runtime.MutableState<String>,
    private val q: androidx.compose.runtime.MutableState<String>,
    private val dueOnly: androidx.compose.runtime.MutableState<Boolean>,
    private val list: List<Invoice>,
    private val items: androidx.compose.runtime.MutableState<List<Invoice>>,
    private val cursor: androidx.compose.runtime.MutableState<String?>,
    private val errorMsg: androidx.compose.runtime.MutableState<String?>,
) {
    suspend fun run() {
        more.value = true
        // Cancellation is rethrown; timeouts are reported like any other failure.
        val result = try {
            Result.success(
                InvoiceApi.listBiz(
                    kind,
                    bizId,
                    period.value,
                    q.value,
                    c,
                    dueOnly.value,
                ),
            )
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        result.onSuccess { page ->
            val fresh = page.items.filter { incoming -> list.none { it.id == incoming.id } }
            items.value = list + fresh
            // Replaced even when null, so the next load starts from whatever this page returned.
            cursor.value = page.cursor
        }.onFailure { e -> errorMsg.value = e.userText() }
        more.value = false
    }
}
