package com.garreto.blood.work

import android.content.Context

import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.data.AuthRepository

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/** Per‑uid cached "has" flag for the work home. Non-fatal when unavailable. */
object WorkHomePrefs {
    private const val FILE = "work_home"
    /**
     * Signed-out users all share the "guest" entry.
     */
    private fun uid() = AuthRepository.currentUid ?: LoginGate.uid.value ?: "guest"
    /** sync cached flag; null = never cached or unreadable (caller must determine) */
    fun cachedHas(context: Context): Boolean? = try {
        val p = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
        // contains() tells a missing entry from a stored false, so the false default is never
        // returned for an absent key.
        if (p.contains("${uid()}_has")) p.getBoolean("${uid()}_has", false) else null
    } catch (e: Throwable) {
        // cancellation still propagates; timeouts and other failures are swallowed
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        // A failed read looks the same as never cached.
        null
    }
    fun setHas(context: Context, has: Boolean) {
        try {
            // apply() writes in the background. A failure here is swallowed and the cached flag is
            // left as it was.
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("${uid()}_has", has).apply()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
}
