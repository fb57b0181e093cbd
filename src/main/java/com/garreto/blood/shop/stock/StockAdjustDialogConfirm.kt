/*
 * Renders the "Yes" button of the stock-changed confirmation prompt. A click clears `changed` and
 * then passes every captured value and state holder to stockAdjustSend, which does the sending.
 * The class keeps no state of its own. Its MutableState fields are shared with whoever builds it,
 * so the writes made here and by stockAdjustSend are what the surrounding dialog sees.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope

internal class StockAdjustDialogConfirm(
    private val n: Double?,
    private val scope: CoroutineScope,
    private val adjust: suspend (StockAdjust) -> Unit,
    private val item: StockItem,
    private val writeoff: Boolean,
    private val onDone: Function0<Unit>,
    private val now: Double?,
    private val changed: MutableState<Double?>,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val kind: MutableState<AdjustKind>,
    private val pack: MutableState<String>,
    private val reason: MutableState<String>,
    private val note: MutableState<String>
) {
    // Closes the "stock changed" prompt and sends the adjustment anyway.
    private fun onConfirm() {
        // This is cleared before the send. stockAdjustSend gets the same holder, so anything it
        // writes to `changed` afterwards stays in place.
        changed.value = null
        stockAdjustSend(
            n, scope, busy, errorMsg, adjust, item, writeoff,
            kind, pack, reason, note, onDone, changed, now
        )
    }

    @Composable
    operator fun invoke() {
        // The click lambda is rebuilt only when one of these keys changes. It calls onConfirm on
        // the instance it captured, which reads that instance's state holders at click time.
        val onClick = remember(n, scope, adjust, item, writeoff, onDone, now) { { onConfirm() } }
        TextButton(
            onClick,
            Modifier.heightIn(min = 48.dp).testTag("adjust_changed_yes")
        ) {
            Text(tr("Yes", "হ্যাঁ"))
        }
    }
}
