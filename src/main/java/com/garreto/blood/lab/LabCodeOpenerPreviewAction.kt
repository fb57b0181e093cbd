/*
 * Fetches the preview for an entered lab code in a suspending action. It raises opening, clears
 * codeErr and calls RxNet.labCodePreview with code. On success it closes the code entry, remembers
 * the code and publishes the preview; on failure it stores the failure's user text in codeErr
 * instead.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.rx.LabCodePreview
import com.garreto.blood.rx.RxNet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

internal class LabCodeOpenerPreviewAction(
    private val opening: MutableState<Boolean>,
    private val codeErr: MutableState<String?>,
    private val code: String,
    private val codeOpen: MutableState<Boolean>,
    private val previewCode: MutableState<String?>,
    private val preview: MutableState<LabCodePreview?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        opening.value = true
        codeErr.value = null
        val loaded: Result<LabCodePreview> =
            try {
                Result.success(RxNet.labCodePreview(code))
            } catch (e: Throwable) {
                // Cancellation propagates; a timeout is reported like any other failure
                if (e is CancellationException && e !is TimeoutCancellationException) {
                    throw e
                }
                Result.failure(e)
            }
        if (loaded.isSuccess) {
            val value = preview
            codeOpen.value = false
            // Records which code this preview belongs to, since the order action reads a
            // previewCode state when it opens the order.
            previewCode.value = code
            value.value = loaded.getOrThrow()
        }
        loaded.exceptionOrNull()?.let { failure ->
            codeErr.value = failure.userText()
        }
        // Lowered after success and failure alike.
        opening.value = false
    }
}
