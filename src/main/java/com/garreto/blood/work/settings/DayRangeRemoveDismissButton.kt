/*
 * Cancel button of the day-range removal dialog: a click sets the shared removing state to null,
 * so no range is left pending.
 */
package com.garreto.blood.work.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.TextButton

internal class DayRangeRemoveDismissButton(private val removing: MutableState<DayRange?>) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { removing.value = null }, content = { Text(com.garreto.blood.core.cancelVerb()) })
    }
}
