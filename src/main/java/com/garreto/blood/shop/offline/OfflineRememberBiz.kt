package com.garreto.blood.shop.offline

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException

// Stores the business on the engine for the given kind and id
internal class OfflineRememberBiz(
  private val kind: String,
  private val bizId: String,
  private val biz: OffBiz,
) : suspend (CoroutineScope) -> Unit {
  override operator suspend fun invoke(scope: CoroutineScope) : Unit {
    try {
      // The engine lookup is inside the try too, so a failure obtaining the engine is swallowed,
      // and the business stays unset.
      Offline.engine(kind, bizId).setBiz(biz)
    } catch (e: Throwable) {
      // failures and timeouts are ignored; only real cancellation propagates
      if (e is CancellationException && e !is TimeoutCancellationException) {
        throw e
      }
    }
  }
}
