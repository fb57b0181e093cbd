package com.garreto.blood.shop.offline

import kotlinx.coroutines.CoroutineScope

// Closes all engines on logout
internal class OfflineOnLogout : suspend (CoroutineScope) -> Unit {
  /**
   * Unlike the sync handlers, any exception from closeAll propagates to the caller.
   */
  override operator suspend fun invoke(scope: CoroutineScope) : Unit = Offline.closeAll()
}
