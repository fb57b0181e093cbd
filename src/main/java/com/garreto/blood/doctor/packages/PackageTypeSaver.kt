/*
 * Turns a package type on or off by resending all its current fields with only the active flag
 * changed, then updates the Compose state maps keyed by the type id.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.runtime.snapshots.SnapshotStateMap

import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

// 切换上下架：成功 → 清 shown 并回调保存后的条目；失败 → 清 shown 并记录错误文本
internal suspend fun saveTypeActive(
    type: PkgType,
    on: Boolean,
    shownActive: SnapshotStateMap<String, Boolean>,
    onChanged: (PkgType) -> Unit,
    errors: SnapshotStateMap<String, String>,
) {
    val result = try {
        Result.success(
            PkgApi.typeSave(type.id, type.name, type.sessions, type.price, type.validDays, type.refundRule, on)
        )
    } catch (e: Throwable) {
        // 协程取消继续向上抛，超时则按普通失败处理
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        // Any other failure becomes a Result.
        Result.failure(e)
    }
    result.onSuccess { saved ->
        shownActive.remove(type.id)
        // Sold is taken from the caller's entry in place of the returned one.
        onChanged(saved.copy(sold = type.sold))
    }.onFailure {
        shownActive.remove(type.id)
        // Overwrites any earlier error text for this id.
        errors[type.id] = userText(it)
    }
}
