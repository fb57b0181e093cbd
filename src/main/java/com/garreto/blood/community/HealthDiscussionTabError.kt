/*
 * Shows a load-failure row with the current error message, and its retry action increments the
 * reload counter.
 */
package com.garreto.blood.community

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.LoadFailedRow

@Composable
internal fun HealthDiscussionTabError(errorMsg: MutableState<String>, reload: MutableIntState) {
    LoadFailedRow(errorMsg.value, { reload.intValue++ })
}
