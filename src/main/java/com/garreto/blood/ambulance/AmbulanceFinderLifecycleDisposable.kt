/*
 * Undoes a lifecycle observer registration when a DisposableEffect leaves composition or restarts,
 * by removing observer from the owner's lifecycle.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class AmbulanceFinderLifecycleDisposable(
  private val lifecycleOwner: LifecycleOwner,
  private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
  override fun dispose() {
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
