package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.userText
import com.garreto.blood.work.testTagsAsIds
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Sends one stock adjustment for item and reports the outcome through the given states.
 */
private fun stockAdjustSend(
    qty: Double?,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    adjust: suspend (StockAdjust) -> Unit,
    item: StockItem,
    writeoff: Boolean,
    kind: MutableState<String>,
    pack: MutableState<String>,
    reason: MutableState<String?>,
    note: MutableState<String>,
    onDone: () -> Unit,
    changed: MutableState<Double?>,
    seen: Double?,
) {
    // A null quantity sends nothing: no coroutine is launched and busy and the error are left as
    // they are.
    val delta = qty ?: return
    scope.launch {
        stockAdjustSetBusy(busy, true)
        // Clears any error left from an earlier attempt before sending again.
        stockAdjustSetError(errorMsg, null)
        val result = try {
            adjust(
                StockAdjust(
                    id = item.id,
                    kind = stockAdjustKind(kind),
                    qty = delta,
                    packLabel = stockAdjustPack(pack),
                    // reason and note are only sent with a write-off
                    reason = if (writeoff) (stockAdjustReason(reason) ?: "") else "",
                    note = if (writeoff) stockAdjustNote(note) else "",
                    expectQty = if (writeoff) null else seen,
                )
            )
            Result.success(Unit)
        } catch (t: Throwable) {
            // plain cancellation propagates; timeouts are reported like other failures
            if (t is CancellationException && t !is TimeoutCancellationException) throw t
            Result.failure(t)
        }
        // onDone runs only on success; on failure the caller keeps its state, with either an error
        // or the changed quantity.
        result.onSuccess { onDone() }
        result.exceptionOrNull()?.let { t ->
            val se = t as? ServerError
            // Failures that are not a ServerError have a null code and fall through to the generic
            // message.
            when (se?.code) {
                // the stock moved while the dialog was open: keep the server's current
                // quantity, or 0 when it sent none
                "stock_changed" -> stockAdjustSetChanged(
                    changed, (t as ServerError).data?.optDouble("qty").let {
                        // optDouble gives NaN when qty is absent or not a number, so both that
                        // case and a null data body become 0.0.
                        if (it == null || it.isNaN()) 0.0 else it
                    }
                )
                "count_first" ->
                    stockAdjustSetError(errorMsg, ShopStock.countFirstText())
                else -> stockAdjustSetError(errorMsg, userText(t))
            }
        }
        // Runs after onDone or after the error is set, but not when the launch is cancelled,
        // because that exception is rethrown above.
        stockAdjustSetBusy(busy, false)
    }
}

@Composable
fun StockFlagsCard(
    flags: List<StockFlag>,
    title: String?,
    onSeen: (StockFlag) -> Unit,
) {
    val c = MaterialTheme.colorScheme
    Surface(
        modifier = Modifier.fillMaxWidth().testTag("stock_flags"),
        shape = RoundedCornerShape(12.dp),
        color = c.errorContainer.copy(alpha = 0.5f),
    ) {
        stockFlagsCardContent(c, flags, title, onSeen)
    }
}

// === STOCK ITEM FORM =====================================================
// Full-screen add/edit dialog around StockItemFormContent.
@Composable
fun StockItemForm(
    start: StockDraft,
    existing: StockItem?,
    onDismiss: () -> Unit,
    onSaved: (StockItem) -> Unit,
    onDeleted: () -> Unit,
    onAdjust: (StockAdjust) -> Unit,
    onMoves: ((StockItem) -> Unit)? = null,
) {
    FullScreenDialog(onDismiss, false) {
        Column(
            modifier = Modifier.fillMaxSize().testTagsAsIds(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The existing item's name is the title; without one the form is adding a new product.
            BackTopBar(existing?.name ?: tr("New product", "নতুন পণ্য"), onBack = onDismiss)
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                StockItemFormContent(start, existing, onDismiss, onSaved, onDeleted, onAdjust, onMoves = onMoves)
            }
        }
    }
}
