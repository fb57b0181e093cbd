/*
 * Pairs a LifecycleOwner with the observer registered on it, and dispose unregisters that same
 * observer, so the effect returning this must have added it first.
 */
package com.garreto.blood.shop.print

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** DisposableEffect result that removes the lifecycle observer again. */
internal class PrinterSetupDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() = owner.lifecycle.removeObserver(observer)
}
