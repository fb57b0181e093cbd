/*
 * Schedules OfflineSyncWorker through WorkManager, both on demand and on a repeating timer. Both
 * requests run only while a network is connected. Each request is unique by name with KEEP, so
 * repeated calls while work is already queued or scheduled add nothing.
 */
package com.garreto.blood.shop.offline

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.garreto.blood.OfflineSyncWorker

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.TimeoutCancellationException

object OfflineWork {
    private val net = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

    /** run a sync pass now (with backoff retries). Failures other than cancellation are swallowed. */
    fun kick(ctx: Context) {
        try {
            val r = OneTimeWorkRequestBuilder<OfflineSyncWorker>()
                .setConstraints(net)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 0, TimeUnit.SECONDS).build()
            WorkManager.getInstance(ctx).enqueueUniqueWork("offline-sync-now", ExistingWorkPolicy.KEEP, r)
        } catch (e: Throwable) {
            // Coroutine cancellation is passed on so that a cancelled caller stops. A timeout
            // cancellation is treated like any other failure and dropped.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /** periodic sync pass, kept unique by name. */
    fun periodic(ctx: Context) {
        try {
            // 15 minutes is the shortest period WorkManager allows.
            val r = PeriodicWorkRequestBuilder<OfflineSyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(net).build()
            WorkManager.getInstance(ctx).enqueueUniquePeriodicWork("offline-sync", ExistingPeriodicWorkPolicy.KEEP, r)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
}
