/*
 * Wraps a FocusRequester as a suspend function of a CoroutineScope, the shape of a coroutine
 * launch block, that requests focus when run.
 */
package com.garreto.blood.listings

import androidx.compose.ui.focus.FocusRequester
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

internal class AreaSheetFocusRequest(private val requester: FocusRequester) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            requester.requestFocus()
        } catch (e: Throwable) {
            // Cancellation is passed on; any other failure to focus is ignored.
            if (e is CancellationException && e !is TimeoutCancellationException) {
                throw e
            }
        }
    }
}
