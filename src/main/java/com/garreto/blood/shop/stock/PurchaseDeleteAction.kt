/*
 * Deletes one purchase by id. On success it confirms with a toast and bumps two reload counters;
 * on failure it records a readable error for the list.
 */
package com.garreto.blood.shop.stock

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.pharmacy.PharmacyBooks

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

private class PurchaseDeleteAction(
    private val delete: suspend (String) -> Unit,
    private val purchase: ShopPurchase,
    private val context: Context,
    private val reloadState: MutableIntState,
    private val listErrState: MutableState<String?>
) {
    /**
     * Cancellation other than a timeout is rethrown before onSuccess runs, so a cancelled caller
     * sees neither toast nor error. A timeout falls through to the second onFailure.
     */
    suspend fun run() {
        kotlin.runCatching { delete(purchase.id) }.onFailure {
            // Real cancellation propagates; a timeout is reported like any other error
            if (it is CancellationException && it !is TimeoutCancellationException) throw it
        }.onSuccess {
            Toast.makeText(context, tr("Deleted", "মোছা হয়েছে"), Toast.LENGTH_SHORT).show()
            // The shared books counter and this list's own counter are each raised by one.
            PharmacyBooks.refresh.intValue++
            reloadState.intValue = reloadState.intValue + 1
        }.onFailure {
            listErrState.value = it.userText()
        }
    }
}
