/*
 * Shows a load-failure row whose retry action resets the shared picker state and asks for a new
 * load.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.LoadFailedRow

@Composable
private fun RxPickErrorItem(
    errorMsg: MutableState<String?>,
    list: MutableState<List<Rx>?>,
    reload: MutableIntState,
) {
    LoadFailedRow(errorMsg.value, {
        // The error and list are cleared back to null before reload is bumped, so observers of the
        // new reload value see the unloaded state.
        errorMsg.value = null; list.value = null; reload.intValue += 1
    })
}
