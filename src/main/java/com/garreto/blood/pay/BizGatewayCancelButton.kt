/*
 * Renders the button that closes the removal confirmation by setting removingState to false; it is
 * disabled while busyState is true.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.TextButton

/** Dismisses the removal confirmation. */
internal class BizGatewayCancelButton(
    private val removingState: MutableState<Boolean>,
    private val busyState: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // remember has no keys, so one handler is kept for this call site and writes to the
        // removingState captured when it was first built.
        val onClick = remember { { removingState.value = false } }
        TextButton(
            onClick,
            enabled = !busyState.value,
            content = ComposableSingletonsBizPay.`lambda-4`,
        )
    }
}
