package com.garreto.blood.rx

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

/** Clears the photo order's files when the dialog leaves the composition. */
class PhotoOrderFilesDisposable(
    private val context: Context,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves, whether or not the order was sent.
     */
    override fun dispose() {
        PhotoOrderFiles.clear(context)
    }
}
