/*
 * Stores per-key boolean flags in a private SharedPreferences file: set marks a key true, and isOn
 * reads it, defaulting to false. Both swallow failures, except coroutine cancellation other than a
 * timeout, which is rethrown.
 */
package com.garreto.blood.core

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Persistent "don't show again ✕" flags for dismissible info messages.
 */
object Dismissed {
    private const val FILE = "dismissed_notes"

    fun isOn(context: Context, key: String): Boolean = try {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key, false)
    } catch (e: Throwable) {
        if (e is CancellationException &&
            e !is TimeoutCancellationException) throw e
        false
    }

    /**
     * Keys are only ever set to true; nothing here clears them.
     */
    fun set(context: Context, key: String) {
        try {
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
                .putBoolean(key, true).apply()
        } catch (e: Throwable) {
            if (e is CancellationException &&
                e !is TimeoutCancellationException) throw e
        }
    }
}
