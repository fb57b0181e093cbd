/*
 * Writes one car's money flag through NewsApi.set under the ambulance kind and settles the on slot
 * with the result.
 */
package com.garreto.blood.work.settings

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** 单车服务端写入：成功以回包值落回槽位；失败回滚并报错。 */
internal suspend fun carNewsRowSave(
    c: NewsCar,
    nv: Boolean,
    on: MutableState<Boolean?>,
    onSaveError: (String) -> Unit,
    saving: MutableState<Boolean>,
) {
    val r = try {
        Result.success(NewsApi.set("ambulance", c.id, "money", nv))
    } catch (e: Throwable) {
        // 超时按失败处理，其余取消继续向上抛
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    // On failure on reverts to the opposite of nv; saving clears after either outcome, but not
    // when a non-timeout cancellation is rethrown.
    r
        .onSuccess { store ->
            // 回包缺该键时沿用写入值
            on.value = store["money"] ?: nv
        }
        .onFailure { on.value = !nv; onSaveError(NewsText.saveFailed(it)) }
        .also { saving.value = false }
}
