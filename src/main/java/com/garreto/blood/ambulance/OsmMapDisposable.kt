/*
 * Effect cleanup that calls onDetach on the held map view, if there is one, on dispose.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class OsmMapDisposable(
    private val viewState: MutableState<org.osmdroid.views.MapView?>,
) : DisposableEffectResult {
    override fun dispose() {
        viewState.value?.onDetach()
    }
}
