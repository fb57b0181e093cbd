/*
 * Recomposes with two lists, the stored changed value and the composer's flags. classId 0 calls
 * recomposeLotSummary, and any other value calls recomposeLotTable.
 */
package com.garreto.blood.shop.stock

import androidx.compose.runtime.Composer

public class StockLotsExternalLambda7(val firstList: List<*>,
    val secondList: List<*>, val changed: Int, val classId: Int) : Function2<Composer, Int, Any?> {
  public override fun invoke(composer: Composer, changedFlags: Int): Any? = when (classId) {
    0 -> recomposeLotSummary(firstList, secondList, changed, composer, changedFlags)
    else -> recomposeLotTable(firstList, secondList, changed, composer, changedFlags)
  }
}
