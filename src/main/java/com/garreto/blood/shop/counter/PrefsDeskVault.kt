/*
 * Keeps desk values as plain strings in a private preferences file, turning storage errors into
 * null or false while a cancellation other than a timeout still propagates.
 */
package com.garreto.blood.shop.counter

import android.content.Context
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/** The desk's own preferences store. */
class PrefsDeskVault(context: Context, file: String) : PinVault {
    private val prefs = context.applicationContext.getSharedPreferences(file, Context.MODE_PRIVATE)
    override fun read(name: String) = runCatching { prefs.getString(name, null) }
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }.getOrNull()
    /**
     * A null value removes the key, and commit() writes synchronously, so true means the change
     * reached disk.
     */
    override fun write(name: String, value: String?) = runCatching {
        if (value == null) {
            prefs.edit().remove(name).commit()
        } else {
            prefs.edit().putString(name, value).commit()
        }
    }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }.getOrDefault(false)
    /**
     * Checks for the key directly instead of reading its value as the interface default does.
     */
    override fun has(name: String) = runCatching { prefs.contains(name) }
        .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }.getOrDefault(false)
}
