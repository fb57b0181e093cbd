/*
 * Looks up a scanned code in the offline store. When a listed item's code matches it, that item is
 * added to the sale. Otherwise a long toast shows the not-in-list message for the code.
 */
package com.garreto.blood.shop.offline

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.garreto.blood.shop.barcode.BarcodeText
import com.garreto.blood.shop.barcode.ProductBarcode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun offlineSalePanelLookup(
    context: Context,
    c: String,
    store: OfflineStore,
    modes: Boolean,
    lines: MutableState<*>,
    hasItems: MutableState<*>,
    q: MutableState<*>
) {
    val list = try {
        store.items(c)
    } catch (e: Throwable) {
        // A timeout or failure means an empty list; any other cancellation is passed on.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        emptyList<OffItem>()
    }
    // Each returned item is checked against c with ProductBarcode.same, and only the first match
    // is added. An empty list from a failed lookup leads straight to the toast.
    val hit = list.firstOrNull { ProductBarcode.same(it.code, c) }
    if (hit != null) offlineSalePanelAdd(modes, lines, context, hasItems, q, hit)
    else Toast.makeText(context, BarcodeText.notInListSale(c), Toast.LENGTH_LONG).show()
}
