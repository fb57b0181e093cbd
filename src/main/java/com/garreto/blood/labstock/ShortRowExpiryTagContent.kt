/*
 * Draws an expired tag or an ends-soon tag for a lot row.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable

internal class ShortRowExpiryTagContent(
    private val r: ShortRow,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Throws ClassCastException for any row other than ShortRow.Lot.
        val l = (r as ShortRow.Lot).l
        if (l.expired) ExpiredTag() else SoonTag(LabStockText.endsSoon())
    }
}
