/*
 * Launches a save in the given scope that keeps the template's id and serialised body but uses the
 * trimmed new name. It then writes the outcome into shared state. The busy flag brackets the call.
 * On success the returned list replaces the current one, rename mode ends and an info message is
 * shown. On failure the message goes to renameError and renaming stays set, so the rename stays
 * open for another try.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

internal class SaveRenameAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val tpl: RxTpl,
    private val newName: MutableState<String>,
    private val list: MutableState<RxTplList?>,
    private val renaming: MutableState<String?>,
    private val infoMsg: MutableState<String?>,
    private val renameError: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busy.value = true
            // Cancellation propagates; timeouts are reported as errors.
            val result = try {
                // The name is trimmed before saving, so "  Morning " is stored as "Morning".
                Result.success(RxTplApi.save(tpl.id, newName.value.trim(), tpl.body.toJson()))
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                Result.failure(e)
            }
            result.onSuccess {
                list.value = it
                renaming.value = null
                infoMsg.value = RxTplText.renamed()
            }
            result.exceptionOrNull()?.let { renameError.value = it.userText() }
            busy.value = false
        }
    }
}
