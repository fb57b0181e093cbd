/*
 * Saves the last-used sale mode as a string in a private shared-preferences file and reads it
 * back, with get and put sharing one file name and key.
 */
package com.garreto.blood.shop.offline

import android.content.Context
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/** Last-used sale mode, kept in the offline preferences. */
internal object SaleModeMemory {
    // Failures are swallowed, except cancellations that are not timeouts.
    fun get(ctx: Context): String? = try {
        ctx.getSharedPreferences("offline_prefs", Context.MODE_PRIVATE).getString("saleMode", null)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        // Any other failure, including a timeout, reads as no saved mode, just as a missing key
        // does.
        null
    }
    fun put(ctx: Context, m: String) {
        try {
            ctx.getSharedPreferences("offline_prefs", Context.MODE_PRIVATE)
                .edit().putString("saleMode", m).apply()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
}
