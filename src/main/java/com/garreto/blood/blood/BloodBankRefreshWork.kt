/*
 * Refreshes work state from the last badge and swallows every failure except real cancellation.
 */
package com.garreto.blood.blood

import com.garreto.blood.work.MyWork
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

internal suspend fun CoroutineScope.refreshWork() {
	try {
		MyWork.refresh(MyWork.lastBadge, MyWork.badgeKnown.value)
	} catch (err: Throwable) {
		// Timeouts are a CancellationException subtype, but they are swallowed like other errors.
		if (err is CancellationException && err !is TimeoutCancellationException) throw err
	}
}
