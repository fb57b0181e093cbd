/*
 * Writes one category toggle through NewsApi.set, then merges the reply into state or rolls that
 * key back and reports the error; saving tracks keys whose writes are in flight.
 */
package com.garreto.blood.work.settings

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * 开关的服务端写入：成功把 save 回包融合进当前表（其它在途键保留当前值）；失败回滚该键、弹提示。
 */
@Suppress("CognitiveComplexMethod")
internal suspend fun bizNewsCardSave(
    kind: String,
    bizId: String,
    cat: String,
    v: Boolean,
    state: MutableState<Map<String, Boolean>?>,
    saving: MutableState<Set<String>>,
    before: Map<String, Boolean>,
    onSaveError: (String) -> Unit,
) {
    val r = try {
        Result.success(NewsApi.set(kind, bizId, cat, v))
    } catch (e: Throwable) {
        // 超时按失败处理，其余取消继续向上抛
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        Result.failure(e)
    }
    r.onSuccess { store ->
        val pending = saving.value - cat
        val trans = state.value ?: store
        val merged = store.mapValues { (k, sv) ->
            when {
                k == cat -> sv // 用户刚点的开关：以 server 回包为准
                // With saving {a, b} and cat a, key b keeps its shown value until its own write
                // returns.
                k in pending -> trans[k] ?: sv // 其它在途项：保留当前值
                else -> sv // 其它：server 为准
            }
        }
        state.value = merged
    }
    r.onFailure { e ->
        // 以当前表回滚该键（缺省视为开启）
        state.value = (state.value ?: before) + (cat to (before[cat] != false))
        onSaveError(NewsText.saveFailed(e))
    }
    // Skipped when a non-timeout cancellation is rethrown, so cat then stays in saving.
    saving.value = saving.value - cat
}
