package com.garreto.blood

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.garreto.blood.shop.counter.Desk
import com.garreto.blood.shop.offline.Offline
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The OS-scheduled half of the offline outbox: while a sync scope exists it runs a sync pass
 * and asks for a back-off retry (up to 30 attempts) when the pass didn't fully land.
 */
class OfflineSyncWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // Both the offline queue and the shop counter must be up before syncing.
        Offline.init(applicationContext)
        Desk.init(applicationContext)

        // No sync scope -> nothing to do.
        if (Offline.syncScopes().isEmpty()) return Result.success()

        // A failed pass counts as not landed; only a real cancellation propagates.
        val ok = try {
            Offline.syncAll(true, 60000L)
        } catch (e: Throwable) {
            // TimeoutCancellationException extends CancellationException, so a timed-out pass must
            // be excluded here to count as failed, while stopping the worker still rethrows.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            false
        }
        // Warn about a stuck queue; a failure here doesn't change the outcome.
        try {
            Offline.tellIfStuck()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        // runAttemptCount is 0 on the first run, so counts 0 to 29 retry and count 30 fails,
        // allowing at most 31 runs.
        return if (ok) Result.success()
        else if (runAttemptCount < 30) Result.retry() else Result.failure()
    }
}
