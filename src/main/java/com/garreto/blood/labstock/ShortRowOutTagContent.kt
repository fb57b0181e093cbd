/*
 * Draws an out tag or a low tag for an item row.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable

internal class ShortRowOutTagContent(
    private val r: ShortRow,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Throws ClassCastException for any row other than ShortRow.Item.
        val g = (r as ShortRow.Item).g
        if (g.out) OutTag() else LowTag()
    }
}
