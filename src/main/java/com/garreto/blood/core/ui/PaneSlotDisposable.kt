package com.garreto.blood.core.ui

import androidx.compose.runtime.DisposableEffectResult

// Releases this pane slot's claim on the host when the effect leaves composition.
class PaneSlotDisposable(private val host: DetailPaneHost) : DisposableEffectResult {
  override fun dispose() {
    // Each dispose lowers the count by one, so claims and releases must balance.
    host.slots--
  }
}
