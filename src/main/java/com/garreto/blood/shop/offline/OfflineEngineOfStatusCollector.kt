package com.garreto.blood.shop.offline

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Stores each status emitted by an engine under its key
internal class OfflineEngineOfStatusCollector(
  private val key: String,
) : FlowCollector<OfflineStatus> {
  override suspend fun emit(value: OfflineStatus) {
    // Entries under other keys are kept. A repeat key overwrites its earlier status.
    Offline._statuses.update { it + (key to value) }
  }
}
