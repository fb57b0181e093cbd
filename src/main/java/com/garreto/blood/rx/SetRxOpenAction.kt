/*
 * A click action that stores its prescription as the open one and nothing else.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

internal class SetRxOpenAction(
    private val rx: Rx,
    private val openState: MutableState<Rx?>,
) : () -> Unit {
    override operator fun invoke() {
        openState.value = rx
    }
}
