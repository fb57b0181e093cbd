/*
 * Wraps a stock move as a composable lambda that draws its kind tag.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.Composable

private class MoveKindTagContent(
    private val m: StockMove,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        MoveKindTag(m.kind)
    }
}
