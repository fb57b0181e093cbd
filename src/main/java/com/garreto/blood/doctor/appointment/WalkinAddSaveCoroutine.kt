package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

/**
 * The walk-in save coroutine body: marks the dialog busy, calls [onSave] and shows
 * the error text when it fails.
 */
internal class WalkinAddSaveCoroutine(
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val onSave: suspend (key: String, name: String, phone: String) -> Unit,
    private val key: MutableState<String>,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
) {
    suspend fun run() {
        busy.value = true
        // A retry first clears the previous failure's text.
        errorMsg.value = null
        // Only the name is trimmed; the phone is already filtered by its field.
        try { onSave(key.value, name.value.trim(), phone.value) }
        catch (e: Throwable) {
            // Cancellation must propagate to end the coroutine, so it is not shown as an error.
            if (e is CancellationException) throw e
            errorMsg.value = e.userText()
        }
        busy.value = false
    }
}
