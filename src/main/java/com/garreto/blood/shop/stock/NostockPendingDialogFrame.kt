package com.garreto.blood.shop.stock

import androidx.compose.runtime.Composable

/** Frame content of the no-stock pending dialog: renders [body]. */
internal class NostockPendingDialogFrame(
    private val body: @Composable () -> Unit,
) {

    /**
     * Operator form lets a holder render the frame by calling frame().
     */
    @Composable
    operator fun invoke() = body()
}
