/*
 * Keeps one fixed photo file under the cache's rx folder: camera returns its path after creating
 * the folder, and clear deletes it.
 */
package com.garreto.blood.rx

import android.content.Context
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

object PhotoOrderFiles {
    private const val NAME = "rx_photo.jpg"
    /**
     * Every call returns the same path, so all captures share one file until clear removes it.
     */
    fun camera(context: Context): File =
        File(File(context.cacheDir, "rx").apply { mkdirs() }, NAME)
    fun clear(context: Context) {
        try {
            File(File(context.cacheDir, "rx"), NAME).delete()
        } catch (e: Throwable) {
            // cancellation propagates; timeouts and other failures are ignored
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
}
