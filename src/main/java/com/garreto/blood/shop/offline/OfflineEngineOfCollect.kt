package com.garreto.blood.shop.offline

import kotlinx.coroutines.CoroutineScope

// Mirrors the engine's status into the shared status map for as long as it runs
internal class OfflineEngineOfCollect(
  private val engine: OfflineEngine,
  private val key: String,
) : suspend (CoroutineScope) -> Unit {
  override operator suspend fun invoke(scope: CoroutineScope) : Unit {
    // Suspends while the status flow is collected, so cancelling this coroutine stops the
    // mirroring.
    engine.status.collect(OfflineEngineOfStatusCollector(key))
  }
}
