/*
 * Runs an admin operation on one user with the trimmed reason text, then reloads that user.
 * Success updates the selected view and the info message, failure sets the error message, and then
 * busy and confirm are reset.
 */
package com.garreto.blood.admin

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun runUserAction(busy: MutableState<Boolean>, errorMsg: MutableState<String?>, brief: AdminUserBrief, op: String, reason: MutableState<String>, selected: MutableState<AdminUserView?>, infoMsg: MutableState<String?>, confirm: MutableState<Any?>) {
    busy.value = true
    errorMsg.value = null
    val result = try {
        val s = reason.value.trim()
        AdminApi.userAction(brief.uid, op, s)
        // The reload runs only after userAction returns, so a failed reload still reports an error
        // after the operation call has already succeeded.
        Result.success(AdminApi.user(brief.uid))
    } catch (e: Throwable) {
        // Timeouts are reported as errors; other cancellations propagate
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    result
        .onSuccess {
            selected.value = it
            infoMsg.value = tr("Done", "\u0995\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7")
        }
        .exceptionOrNull()?.let { errorMsg.value = it.userText() }
    busy.value = false
    // Clearing confirm ends the pending confirmation whether the call succeeded or failed.
    confirm.value = null
}
