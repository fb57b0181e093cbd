package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Lưu template, cập nhật danh sách rồi gọi [onSaved].
 */
internal class TplSaveAction(
    private val busy: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val body: RxTplBody,
    private val freeText: Boolean,
    private val name: MutableState<String>,
    private val state: TplState,
    private val onSaved: () -> Unit,
) {
    suspend fun CoroutineScope.save() {
        busy.value = true
        // Clears the previous error so a stale message is not shown while this attempt runs.
        errorMsg.value = null
        val r = try {
            Result.success(RxTplApi.save(null, name.value.trim(), body.toJson(freeText)))
        } catch (e: Throwable) {
            // Huỷ coroutine thì ném tiếp; timeout được coi như lỗi thường.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        r.onSuccess {
            // Response chính là RxTplList đã cập nhật.
            state.list = it
            // Called only after state.list holds the new list, so the callback sees the saved
            // template.
            onSaved()
        }
        r.onFailure { errorMsg.value = it.userText() }
        // Reached after success or an ordinary failure, including a timeout.
        busy.value = false
    }
}
