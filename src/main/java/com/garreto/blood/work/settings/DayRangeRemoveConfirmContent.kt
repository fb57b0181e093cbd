/*
 * Renders the confirm action of a day-range removal dialog. A click marks the shared busy state,
 * clears any earlier error and starts removeDayRange in the caller's coroutine scope. It hands
 * that call all the shared state holders, so what they hold afterwards depends on removeDayRange.
 */
package com.garreto.blood.work.settings

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.ui.TextButton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no state of its own. Every MutableState comes from the caller and is shared with
 * removeDayRange, so the button stays disabled while busy is true.
 */
internal class DayRangeRemoveConfirmContent(private val scope: CoroutineScope,
                                           private val kind: String,
                                           private val bizId: String,
                                           private val special: Boolean,
                                           private val range: DayRange,
                                           private val onChanged: () -> Unit,
                                           private val busy: MutableState<Boolean>,
                                           private val actErr: MutableState<String?>,
                                           private val removing: MutableState<DayRange?>,
                                           private val done: MutableState<String?>,
                                           private val retry: MutableIntState,
                                           private val started: Boolean) {
    @Composable
    operator fun invoke() {
        // busy and actErr change before the coroutine starts, so the button disables and any old
        // error clears without waiting for the removal to run.
        TextButton(onClick = {
            busy.value = true
            actErr.value = null
            scope.launch { removeDayRange(kind, bizId, special, range, onChanged, removing, done, retry, actErr, busy) }
        }, enabled = !busy.value, modifier = Modifier.testTag("range_remove_confirm")) {
            // An already started range gets the end-now label, and any other range gets the remove
            // label.
            Text(if (started) {
                DayRangeText.endNow()
            } else DayRangeText.remove(), color = MaterialTheme.colorScheme.error)
        }
    }
}
