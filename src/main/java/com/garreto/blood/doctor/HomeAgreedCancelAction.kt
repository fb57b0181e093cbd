/*
 * Cancels an agreed home booking through HomeBookApi and then updates the shared Compose state. On
 * success it closes the cancel prompt, shows a toast and reports ("done", booking id). On failure
 * it sets the dialog error text. In both cases it then clears busy.
 */
package com.garreto.blood.doctor

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * 已同意预约的取消确认。
 */
internal class HomeAgreedCancelAction(
    private val booking: HomeBooking,
    private val reason: String,
    private val note: MutableState<String>,
    private val context: Context,
    private val onChanged: (String?, String?) -> Unit,
    private val cancelAsk: MutableState<Boolean>,
    private val dlgErr: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        runCatching {
            // The note is sent only when reason is "other"; any other reason sends an empty
            // string.
            HomeBookApi.cancel(
                booking.id,
                reason,
                if (reason == "other") note.value else "",
            )
        }.onFailure {
            // 协程被取消时继续抛出；超时按普通失败处理
            if (it is CancellationException && it !is TimeoutCancellationException) throw it
        }.onSuccess {
            cancelAsk.value = false
            Toast.makeText(context, HomeBookText.cancelled(), Toast.LENGTH_SHORT).show()
            onChanged("done", booking.id)
        }.onFailure { dlgErr.value = it.userText() }
        // Reached after a success or an ordinary failure, including a timeout; a rethrown
        // cancellation never reaches this line.
        busy.value = false
    }
}
