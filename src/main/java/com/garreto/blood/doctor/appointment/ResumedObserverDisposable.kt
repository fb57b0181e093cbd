/*
 * Keeps the owner and the observer together, so the DisposableEffect cleanup detaches exactly the
 * observer it was given from that owner's lifecycle.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Disposable handle returned from the onResume DisposableEffect — removes the
 *  lifecycle observer when the composable leaves the composition. */
class ResumedObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() { owner.lifecycle.removeObserver(observer) }
}
