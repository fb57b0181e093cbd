/*
 * Detaches the stored lifecycle observer from its owner when the surrounding Compose effect is
 * disposed, so the observer gets no further lifecycle events.
 */
package com.garreto.blood.calls

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class CallsFullScreenRowDisposable(
    internal val owner: LifecycleOwner,
    internal val observer: LifecycleEventObserver,
) : DisposableEffectResult {

    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
