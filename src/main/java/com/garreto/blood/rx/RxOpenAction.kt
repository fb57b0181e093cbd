/*
 * Binds an Rx to onOpen as a no-argument click handler.
 */
package com.garreto.blood.rx

internal class RxOpenAction(
    private val onOpen: (Rx) -> Unit,
    private val rx: Rx
) : () -> Unit {
    override fun invoke() {
        onOpen(rx)
    }
}
