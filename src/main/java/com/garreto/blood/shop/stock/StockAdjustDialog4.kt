/*
 * Draws the Save button for the adjustment dialog. A click hands the caller's form state, the
 * callbacks and the item's current `qty` to `stockAdjustSend`. The button is enabled only while
 * `ok` is true and `busyDelegate` is false, and its label comes from `StockAdjustDialog4Content`,
 * which reads the same busy holder.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope

internal class StockAdjustDialog4(
    private val ok: Boolean,
    private val n: Double?,
    private val scope: CoroutineScope,
    private val adjust: suspend (StockAdjust) -> Unit,
    private val item: StockItem,
    private val writeoff: Boolean,
    private val onDone: () -> Unit,
    private val busyDelegate: MutableState<Boolean>,
    private val errorMsgDelegate: MutableState<String?>,
    private val kindDelegate: MutableState<AdjustKind>,
    private val packDelegate: MutableState<String>,
    private val reasonDelegate: MutableState<String>,
    private val noteDelegate: MutableState<String>,
    private val changedDelegate: MutableState<Double?>
) {

    @Composable
    operator fun invoke() {
        val busy by busyDelegate

        // The click lambda is rebuilt only when one of these keys changes. The state holders go in
        // as objects, so `stockAdjustSend` reads their values when it runs, not when the lambda
        // was built.
        val onClick = remember<() -> Unit>(n, scope, adjust, item, writeoff, onDone) {
            {
                stockAdjustSend(
                    n, scope, busyDelegate, errorMsgDelegate, adjust, item, writeoff, kindDelegate,
                    packDelegate, reasonDelegate, noteDelegate, onDone, changedDelegate, item.qty
                )
            }
        }

        // The button stays disabled whenever `busyDelegate` is true, so a tap during that time
        // does nothing.
        TextButton(
            onClick,
            Modifier.heightIn(min = 48.dp).testTag("adjust_save"),
            enabled = ok && !busy
        , content = { StockAdjustDialog4Content(busyDelegate)(this) })
    }
}
