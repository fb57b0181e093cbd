/*
 * Reads and writes string values by key in one private preferences file shared by both methods.
 */
package com.garreto.blood.invoice

import android.content.Context
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/** Fee memory kept in SharedPreferences; any failure reads as "" and
 *  writes are dropped. */
internal object FeeMemory {
    private const val FILE = "invoice_prefs"
    fun get(context: Context, key: String): String = try {
        // The ?: covers the nullable return type of getString.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .getString(key, "") ?: ""
    } catch (e: CancellationException) {
        // Timeouts read as empty, but other cancellations are rethrown so coroutine cancellation
        // still propagates.
        if (e is TimeoutCancellationException) "" else throw e
    } catch (_: Throwable) { "" }
    fun put(context: Context, key: String, v: String) {
        try {
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
                .edit().putString(key, v).apply()
        } catch (e: CancellationException) {
            if (e is TimeoutCancellationException) Unit else throw e
        } catch (_: Throwable) {}
    }
}
