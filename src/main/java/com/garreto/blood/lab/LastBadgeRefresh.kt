package com.garreto.blood.lab

import com.garreto.blood.work.MyWork
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * 마지막 배지 상태로 [MyWork.refresh]를 다시 호출함.
 * 취소는 그대로 전파하고, 시간 초과를 포함한 다른 실패는 무시함.
 */
suspend fun refreshLastBadge() {
    try {
        MyWork.refresh(MyWork.lastBadge)
    } catch (e: Throwable) {
        // TimeoutCancellationException is a CancellationException subclass; excluding it swallows
        // timeouts while real cancellation still propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) {
            throw e
        }
    }
}
