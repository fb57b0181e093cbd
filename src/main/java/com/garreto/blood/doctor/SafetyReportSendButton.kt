/*
 * Builds the send button for the safety report. A click launches a coroutine in the given scope
 * that passes body to HomeCare.safetyReport. On success it calls onSent; on failure it writes a
 * user-facing message into errorMsg. The busy state is shared with the caller: it is set around
 * the request so the button disables itself and shows its busy content.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
fun SafetyReportSendButton(scope: CoroutineScope, body: String, onSent: () -> Unit,
                           busy: MutableState<Boolean>, text: MutableState<String>, errorMsg: MutableState<String>) {
    // Whitespace doesn't count, so "  help me  " trims to 7 characters and leaves the button
    // disabled.
    val enabled = !busy.value && text.value.trim().length >= 10
    // The handler is rebuilt only when scope, body or onSent change. The MutableState objects are
    // captured directly, so their values are read fresh at run time.
    val onClick = remember(scope, body, onSent) {
            {
                scope.launch {
                    busy.value = true
                    // Cancellation propagates; timeouts and other errors are reported.
                    val result = try {
                        Result.success(HomeCare.safetyReport(body))
                    } catch (e: Throwable) {
                        // TimeoutCancellationException is a subclass of CancellationException, so
                        // without the second test a timeout would be rethrown instead of reported.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    result
                        .onSuccess { onSent() }
                        .onFailure { errorMsg.value = userText(it) }
                    busy.value = false
                }
                // Makes the lambda return Unit rather than the Job from launch, so it fits
                // onClick.
                Unit
            }
        }
    TextButton(onClick = onClick, enabled = enabled) {
        ButtonContent(busy.value, tr("Send", "পাঠান"))
    }
}
