/*
 * Save button that sends the current settings from a coroutine on the given scope. Each tap clears
 * the error and sets busy, calls RxNet.settings with the value held when the call runs, then calls
 * onSaved on success or stores a user-facing message on failure. The button stays disabled while
 * busy, so a second request cannot start before the first ends.
 */
package com.garreto.blood.rx

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class ReviewSettingsSaveButton(
    private val scope: CoroutineScope,
    private val onSaved: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val v: MutableState<ReviewSettings>,
) {
    @Composable operator fun invoke() {
        TextButton(
            {
                scope.launch {
                    busy.value = true
                    errorMsg.value = null
                    // Real cancellations propagate; timeouts are shown as errors.
                    val result = try {
                        Result.success(RxNet.settings(v.value))
                    } catch (e: Throwable) {
                        // A timeout is also a CancellationException, so it is excluded here and
                        // shown as an error; any other cancellation is rethrown before busy is
                        // reset.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    result.onSuccess { onSaved() }
                    result.exceptionOrNull()?.let { errorMsg.value = it.userText() }
                    busy.value = false
                }
            },
            enabled = !busy.value,
        ) { ButtonContent(busy.value, tr("Save", "সেভ")) }
    }
}
