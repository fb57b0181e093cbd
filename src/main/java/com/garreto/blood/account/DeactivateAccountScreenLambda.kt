/*
 * Shows the pause-account top bar and picks where its back action leads from the caller-owned done
 * flag.
 */
package com.garreto.blood.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

/**
 * Top bar of the pause-account screen. Once the pause is done, back finishes
 * the flow; before that it just goes back.
 */
@Composable
internal fun DeactivateAccountScreenLambda(
    onFinished: () -> Unit,
    onBack: () -> Unit,
    doneState: MutableState<Boolean>,
) {
    BackTopBar(
        tr("Pause account", "অ্যাকাউন্ট সাময়িক বন্ধ"),
        remember(onFinished, onBack) {
            {
                // doneState is read when back is pressed, not when the lambda is remembered, so a
                // pause that finishes later still routes back to onFinished.
                if (doneState.value) onFinished() else onBack()
            }
        },
    )
}
