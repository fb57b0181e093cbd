package com.garreto.blood.shop.offline

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

// Syncs all engines once the device is back online
internal class OfflineOnOnline : suspend (CoroutineScope) -> Unit {
  override operator suspend fun invoke(scope: CoroutineScope) : Unit {
    try {
      // A failed or timed-out sync across all engines is dropped here without retry.
      Offline.syncAll(true, 0L)
    } catch (e: Throwable) {
      // failures and timeouts are ignored; only real cancellation propagates
      if (e is CancellationException && e !is TimeoutCancellationException) {
        throw e
      }
    }
  }
}
