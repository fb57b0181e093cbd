package com.garreto.blood.core.ui

import androidx.compose.runtime.DisposableEffectResult

// Removes the dialog's token from the host when the effect leaves composition.
class HostTokenDisposable(
  private val host: DetailPaneHost,
  private val token: Any
) : DisposableEffectResult {
  override fun dispose() {
    // Runs when the effect leaves composition or restarts, dropping this token.
    host.remove(token)
  }
}
