package com.garreto.blood.shop.offline

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

// Syncs the engine after a record has been written
internal class OfflineAfterRecord2(
  private val engine: OfflineEngine,
) : suspend (CoroutineScope) -> Unit {
  override operator suspend fun invoke(scope: CoroutineScope) : Unit {
    try {
      // A failed sync is dropped without retry, and the caller sees normal completion.
      engine.sync(false)
    } catch (e: Throwable) {
      // failures and timeouts are ignored; only real cancellation propagates
      if (e is CancellationException && e !is TimeoutCancellationException) {
        // TimeoutCancellationException is a CancellationException, so it must be excluded
        // explicitly to be swallowed.
        throw e
      }
    }
  }
}
