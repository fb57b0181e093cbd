package com.garreto.blood.community

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal class EditTextSave(
    private val busy: MutableState<Boolean>,
    private val onSave: suspend (String, String) -> Unit,
    private val text: MutableState<String>,
    private val head: MutableState<String>,
    private val errorMsg: MutableState<String?>,
) {
    suspend fun save() {
        busy.value = true
        errorMsg.value = null
        try {
            // The body is passed first and the title second, both trimmed.
            onSave(text.value.trim(), head.value.trim())
        } catch (e: Throwable) {
            // Real cancellation propagates; timeouts are reported like any other failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // errorMsg is cleared before saving, so only the latest failure's message is shown.
            errorMsg.value = e.userText()
        }
        busy.value = false
    }
}
