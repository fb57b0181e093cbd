package com.garreto.blood.ambulance

import androidx.compose.runtime.DisposableEffectResult

// Marks the shared place sheet as closed when the effect leaves composition
private class LocationInputSheetDisposer : DisposableEffectResult {
    /**
     * Runs on leaving composition or on a key change, and always clears the shared flag.
     */
    override fun dispose() {
        SharedPlace.sheetOpen.value = false
    }
}
