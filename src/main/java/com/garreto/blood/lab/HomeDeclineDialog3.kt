package com.garreto.blood.lab

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.rx.LabOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confirm button of the home-decline dialog; disabled while a send is in progress. */
private class HomeDeclineDialog3(
    private val scope: CoroutineScope,
    private val order: LabOrder,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val note: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // The button is enabled only while busy is false, so repeat taps cannot launch another
        // send until busy clears.
        TextButton({
            scope.launch {
                // The send runs in the caller's scope, not in composition, so it can suspend
                // without blocking recomposition.
                HomeDeclineDialog3Launch(busy, errorMsg, order, note, onDone)
            }
        }, enabled = !busy.value) { HomeDeclineDialog32(busy) }
    }
}
