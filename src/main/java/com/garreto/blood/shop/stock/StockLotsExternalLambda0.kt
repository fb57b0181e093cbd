/*
 * Recomposes one StockItem with the composer's flags and the stored content, changed and default
 * values. classId 0 calls recomposeStockItemRow, and any other value calls recomposeStockItemCard.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.Composer

public class StockLotsExternalLambda0(val item: StockItem,
        val content: Function3<*, *, *, *>, val changed: Int,
        val default: Int, val classId: Int) :
        Function2<Composer, Int, Any?> {
  public override fun invoke(composer: Composer, changedFlags: Int): Any? = when (classId) {
    0 -> recomposeStockItemRow(item, content, changed, default, composer, changedFlags)
    else -> recomposeStockItemCard(item, content, changed, default, composer, changedFlags)
  }
}
