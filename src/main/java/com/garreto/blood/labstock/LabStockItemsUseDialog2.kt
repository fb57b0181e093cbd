/*
 * Lays out the use dialog body in a FormColumn and hands that column scope and every dialog state
 * to LabStockItemsUseDialog21, which draws the fields.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class LabStockItemsUseDialog2(
    private val item: StockGood?,
    private val g: StockGood?,
    private val picking: MutableState<Boolean>,
    private val qty: MutableState<String>,
    private val note: MutableState<String>,
    private val err: MutableState<String?>,
) {
    @Composable
    fun Content() {
        FormColumn {
            LabStockItemsUseDialog21(item, g, picking, qty, note, err)(this)
        }
    }
}
