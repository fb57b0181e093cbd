/*
 * Draws the confirm button of the clear prompt. Pressing it hides the prompt and then runs the
 * suspend onClear in the given scope. The busy, err, info and setAt states belong to the caller
 * and are only written here, so any composable that reads them recomposes as the coroutine moves
 * from start to finish.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.garreto.blood.shop.counter.DeskText
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.TextButton

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Confirm button of the desk-PIN clear prompt: closes the prompt and clears the PIN.
 */
internal class DeskPinCardContent(
    private val scope: CoroutineScope,
    private val onClear: suspend () -> Unit,
    private val setAt: MutableLongState,
    private val clearing: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
    private val err: MutableState<String?>,
    private val info: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                clearing.value = false
                scope.launch {
                    // Busy is raised and any earlier error is cleared before onClear runs, so an
                    // old message does not stay on screen during a new attempt.
                    busy.value = true
                    err.value = null
                    // Wrapping the call in a Result lets success and a reported failure share the
                    // same tail, which ends with the busy reset below.
                    val result: Result<Unit> =
                        try {
                            onClear()
                            Result.success(Unit)
                        } catch (e: Throwable) {
                            // Timeouts are reported as errors; any other cancellation propagates.
                            if (e is CancellationException && e !is TimeoutCancellationException) {
                                throw e
                            }
                            Result.failure(e)
                        }
                    if (result.isSuccess) {
                        // After a successful clear, setAt goes back to 0L and info gets the
                        // cleared message, while err stays null from the reset above.
                        setAt.longValue = 0L
                        info.value = StaffPinText.cleared()
                    }
                    // On failure, including a timeout, the throwable is turned into text for the
                    // user through userText.
                    result.exceptionOrNull()?.let {
                        err.value = it.userText()
                    }
                    busy.value = false
                }
            },
            modifier = Modifier.heightIn(min = 48.dp).testTagsAsIds().testTag("desk_pin_clear_go"),
            content = { Text(DeskText.remove()) },
        )
    }
}
