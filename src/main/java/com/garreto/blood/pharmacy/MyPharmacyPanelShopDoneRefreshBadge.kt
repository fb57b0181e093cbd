package com.garreto.blood.pharmacy

import com.garreto.blood.work.MyWork
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** After a shop action the work-alert badge is refreshed; failures other than cancellation are ignored. */
suspend fun refreshMyWorkBadgeAfterShop() {
    // A timeout is also a CancellationException, so it is excluded and ignored; only real
    // cancellation propagates.
    try { MyWork.refresh(MyWork.lastBadge) } catch (e: Throwable) {
        // a cancelled refresh must not swallow the coroutine cancellation
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}
