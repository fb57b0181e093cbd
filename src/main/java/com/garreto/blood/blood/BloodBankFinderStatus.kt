/*
 * Shows the finder's load status: after a failed load, a retry row that carries the error message,
 * and otherwise plain error text, followed in both cases by the info message. The error and info
 * text come from shared states the caller sets.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.MutableIntState
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.LoadFailedRow

internal class BloodBankFinderStatus(
    private val loadFailed: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val retryTick: MutableIntState,
    private val infoMsg: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        if (loadFailed.value) {
            // Bumping the tick triggers a reload.
            LoadFailedRow(errorMsg.value, { retryTick.intValue = retryTick.intValue + 1 })
        } else {
            ErrorText(errorMsg.value)
        }
        InfoText(infoMsg.value)
    }
}
