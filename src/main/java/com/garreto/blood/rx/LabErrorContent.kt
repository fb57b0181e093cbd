/*
 * Picks one of two error displays from the shared loadFailed flag, and both show errorMsg.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadFailedRow

// Retry row when loading failed, otherwise the plain error text.

@Composable
internal fun LabErrorContent(
    loadFailed: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    retryTick: MutableIntState,
) {
    if (loadFailed.value) {
        // Retry only increments retryTick, giving a new value on every tap; this composable starts
        // no reload itself.
        LoadFailedRow(errorMsg.value, onRetry = { retryTick.intValue++ })
    } else {
        ErrorText(errorMsg.value)
    }
}
