/*
 * Compose disposable result that clears the view's keep-screen-on flag when the effect leaves
 * composition.
 */
package com.garreto.blood.ambulance

import android.view.View

import androidx.compose.runtime.DisposableEffectResult

class KeepScreenOnDisposable(val view: View) : DisposableEffectResult {
    override fun dispose() {
        view.keepScreenOn = false
    }
}
