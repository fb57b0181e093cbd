/*
 * Packs an action and a shared MutableState into a no-argument function, and passes both to the
 * handler that the variant selects; any variant other than 0, 1 or 2 goes to the dismiss handler.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.MutableState

internal class DeskButtonLambda(
    private val variant: Int,
    private val action: () -> Any?,
    private val state: MutableState<Any?>,
) : () -> Any? {
    override fun invoke(): Any? =
        when (variant) {
            0    -> deskToggle(this.action, this.state)
            1    -> DeskSetupDialog2.onConfirm(this.action, this.state)
            2    -> PinLockScreen4.onSubmit(this.action, this.state)
            else -> deskDismiss(this.action, this.state)
        }
}
