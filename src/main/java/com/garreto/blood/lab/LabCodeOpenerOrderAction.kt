/*
 * Opens the previewed lab code as an order in a suspending action. It raises opening and clears
 * codeErr, then asks RxNet.labOpenCode for the order using the previewed code, tests and fresh. On
 * success it passes the order to showOrder and then calls onChanged; on failure it stores the
 * failure's user text in codeErr instead.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.rx.RxNet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

internal class LabCodeOpenerOrderAction(
    private val opening: MutableState<Boolean>,
    private val codeErr: MutableState<String?>,
    private val tests: List<String>,
    private val fresh: Boolean,
    private val previewCode: MutableState<String?>,
    private val showOrder: (LabOrder) -> Unit,
    private val onChanged: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        opening.value = true
        codeErr.value = null
        val opened: Result<LabOrder> =
            try {
                // A missing preview code is sent as an empty string rather than null.
                Result.success(RxNet.labOpenCode(previewCode.value.orEmpty(), tests, fresh))
            } catch (e: Throwable) {
                // Cancellation propagates; a timeout is reported like any other failure
                if (e is CancellationException && e !is TimeoutCancellationException) {
                    throw e
                }
                Result.failure(e)
            }
        if (opened.isSuccess) {
            showOrder(opened.getOrThrow())
            onChanged()
        }
        opened.exceptionOrNull()?.let { failure ->
            codeErr.value = failure.userText()
        }
        // Lowered after success and failure alike, so the progress flag ends false either way.
        opening.value = false
    }
}
