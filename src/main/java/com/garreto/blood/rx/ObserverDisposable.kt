/*
 * Ties the removal of a lifecycle observer to the disposal of a Compose effect.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class ObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change, and detaches the observer from
     * the owner's lifecycle.
     */
    override fun dispose() = owner.lifecycle.removeObserver(observer)
}
