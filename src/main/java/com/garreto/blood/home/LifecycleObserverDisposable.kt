/*
 * Effect result that detaches a lifecycle observer from its owner on dispose.
 */
package com.garreto.blood.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Reads lifecycleOwner.lifecycle when disposed, not at construction.
     */
    override fun dispose() = lifecycleOwner.lifecycle.removeObserver(observer)
}
