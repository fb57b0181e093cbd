/*
 * Shows a Report button that closes the confirmation and, given a user id, sends the report for
 * the request in the caller's scope, then writes a thank-you to infoMsg or a failure text to
 * errorMsg.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.data.RequestRepository
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import androidx.compose.material3.Text

@Composable
internal fun ConfirmReportButton(
    uid: String?,
    scope: CoroutineScope,
    requestId: String,
    confirmReport: MutableState<Boolean>,
    infoMsg: MutableState<String?>,
    errorMsg: MutableState<String?>,
) {
    // The lambda is rebuilt only when uid, scope or requestId change; the state holders are not
    // remember keys.
    val onClick: () -> Unit = remember(uid, scope, requestId) {
        {
            // Closes the confirmation first, even when uid is null and nothing is sent.
            confirmReport.value = false
            if (uid != null) {
                scope.launch {
                    // Holds null on success or the caught failure, so the single check below picks
                    // which message to set.
                    val err: Throwable? = try {
                        RequestRepository.report(requestId, uid)
                        null
                    } catch (cause: Throwable) {
                        // Cancellation propagates; a timeout counts as a failed report.
                        if (cause is CancellationException && cause !is TimeoutCancellationException) throw cause
                        cause
                    }
                    if (err == null) infoMsg.value = tr("Reported. Thank you.", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7\u0964 \u09a7\u09a8\u09cd\u09af\u09ac\u09be\u09a6\u0964")
                    else errorMsg.value = tr("Couldn't send the report", "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09af\u09be\u09af\u09bc\u09a8\u09bf")
                }
            }
        }
    }
    TextButton(onClick = onClick) { Text(tr("Report", "রিপোর্ট করুন")) }
}
