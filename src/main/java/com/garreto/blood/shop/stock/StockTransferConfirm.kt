/*
 * Serves as a no-argument tap handler for confirming a stock transfer: it checks that a
 * destination shop and a quantity are set, then launches StockTransferSend in the given scope with
 * the shared busy, error and pack state.
 */
package com.garreto.blood.shop.stock

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class StockTransferConfirm(private val amount: Double?,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val pack: MutableState<String>,
    private val send: suspend (to: String, value: Double, pack: String) -> Unit,
    private val toState: MutableState<String?>,
    private val context: Context,
    private val shops: List<OtherShop>,
    private val onDone: () -> Unit,
    private val item: StockItem) : () -> Unit {
    override fun invoke() {
        // If either the destination or the amount is null, the tap does nothing and nothing is
        // sent.
        val dest = toState.value ?: return
        val q = amount ?: return
        scope.launch {
            StockTransferSend(busy, errorMsg,
                        send, dest,
                        q, pack, context, shops, onDone, item).invoke(this)
        }
    }
}
