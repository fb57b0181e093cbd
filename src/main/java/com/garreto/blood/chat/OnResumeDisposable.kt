/*
 * Returned from a disposable effect, it removes the given lifecycle observer from the owner's
 * lifecycle when the effect is disposed.
 */
package com.garreto.blood.chat

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class OnResumeDisposable(private val owner: LifecycleOwner, private val observer: LifecycleEventObserver) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
