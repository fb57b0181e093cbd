/*
 * Keeps one string per private preferences file under the fixed key "v", so each file name passed
 * to write and read, such as RECENT_DEST or LAST_AMB, is its own slot.
 */
package com.garreto.blood.core

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** Tiny on-device store: one string value per preferences file. Failures are ignored, cancellation passes through. */
object LocalLists {
    const val RECENT_DEST = "recent_dest"
    const val LAST_AMB = "last_amb_list"

    fun write(context: Context, file: String, value: String) {
        runCatching {
            // apply() saves to disk in the background.
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString("v", value).apply()
        }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
    }

    /**
     * Returns null both when nothing was stored and when reading throws, so callers cannot tell
     * these apart.
     */
    fun read(context: Context, file: String): String? = runCatching {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).getString("v", null)
    }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
        .getOrNull()
}
