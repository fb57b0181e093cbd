package com.garreto.blood.lab

import com.garreto.blood.work.MyWork
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Shop 완료 후 마지막 배지 상태로 [MyWork.refresh]를 다시 호출함.
 * 취소는 그대로 전파하고, 시간 초과를 포함한 다른 실패는 무시함.
 */
suspend fun refreshShopDoneBadge() {
    try {
        MyWork.refresh(MyWork.lastBadge)
    } catch (e: Throwable) {
        // Rethrowing cancellation keeps the calling coroutine cancellable; a timeout, though also
        // a CancellationException, is ignored like other failures.
        if (e is CancellationException && e !is TimeoutCancellationException) {
            throw e
        }
    }
}
