/*
 * A click action that clears the pane host's auto flag, then stores its prescription as the open
 * one.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.DetailPaneHost

internal class OpenRxDetailAction(
    private val host: DetailPaneHost,
    private val rx: Rx,
    private val openState: MutableState<Rx?>,
) : () -> Unit {
    override operator fun invoke() {
        host.auto = false
        openState.value = rx
    }
}
